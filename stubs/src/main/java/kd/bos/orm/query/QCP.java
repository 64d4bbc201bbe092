// Stand-in for the platform's filter operator names (compare operators of QFilter).
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String like = "like";

    private QCP() {
    }
}
