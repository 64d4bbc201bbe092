// Stand-in for the builder of a named (persistent) sandbox of a cube: its measures are kept in the
// cube as "<name>$<measure>" (so the server function getCubeMeasures with the name as prefix
// finds them) until the sandbox is dropped.
package kd.bos.olap.dataSources;

public class PersistentSandboxBuilder {
    private final String sandboxName;
    private final OlapConnection conn;

    public PersistentSandboxBuilder(String sandboxName, OlapConnection conn) {
        this.sandboxName = sandboxName;
        this.conn = conn;
    }

    public void createSandbox(String... measures) {
        conn.getCube().createSandbox(sandboxName, measures);
    }

    public void dropSandbox() {
        conn.getCube().dropSandbox(sandboxName);
    }
}
