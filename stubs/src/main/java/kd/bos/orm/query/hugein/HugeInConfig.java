// Stand-in for the platform's "huge IN" setting: the most values one IN list should carry.
package kd.bos.orm.query.hugein;

public class HugeInConfig {

    public static int inMaxSize() {
        return Integer.getInteger("orm.hugein.maxsize", 1000);
    }
}
