// Stand-in for the cube client's command base: every command carries free extension properties
// (the in-memory cube server records "traceId" in its transaction log).
package kd.bos.olap.dataSources;

import java.util.Map;

public abstract class CommandInfo {
    private Map<String, String> extProperties;

    public Map<String, String> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(Map<String, String> extProperties) {
        this.extProperties = extProperties;
    }
}
