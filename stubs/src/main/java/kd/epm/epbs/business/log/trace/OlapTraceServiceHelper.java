// Stand-in for the trace service of the platform's log module: it records, per thread, the trace id
// last put on a cube command (and the detail given with it), where the trace service would log it.
package kd.epm.epbs.business.log.trace;

public final class OlapTraceServiceHelper {
    private static final ThreadLocal<Object[]> LAST = new ThreadLocal<>();

    private OlapTraceServiceHelper() {
    }

    public static void setTraceLog(long traceId, Object detail) {
        LAST.set(new Object[]{traceId, detail});
    }

    /** The trace id last recorded on this thread, or null. */
    public static Long getTraceId() {
        Object[] last = LAST.get();
        return last == null ? null : (Long) last[0];
    }
}
