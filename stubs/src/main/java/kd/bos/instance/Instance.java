// Stand-in for the platform's node identity: this JVM is the one instance of its cluster. The
// cluster name is the configuration value "clusterName" (default "local").
package kd.bos.instance;

import java.lang.management.ManagementFactory;

import kd.bos.util.ConfigurationUtil;

public final class Instance {

    private static final String INSTANCE_ID = ManagementFactory.getRuntimeMXBean().getName();

    private Instance() {
    }

    public static String getInstanceId() {
        return INSTANCE_ID;
    }

    public static String getClusterName() {
        return ConfigurationUtil.getString("clusterName", "local");
    }
}
