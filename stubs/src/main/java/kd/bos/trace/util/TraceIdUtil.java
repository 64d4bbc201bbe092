// Stand-in for the platform's trace ids: random 64-bit ids written as hex; the current trace id
// is the one of the thread's request context.
package kd.bos.trace.util;

import java.util.concurrent.ThreadLocalRandom;

import kd.bos.context.RequestContext;

public final class TraceIdUtil {

    private TraceIdUtil() {
    }

    public static String createTraceIdString() {
        return idToHex(ThreadLocalRandom.current().nextLong());
    }

    public static void setCurrentTraceId(String traceId) {
        RequestContext context = RequestContext.get();
        if (context != null) {
            context.setTraceId(traceId);
        }
    }

    public static String idToHex(long id) {
        return Long.toHexString(id);
    }

    public static long hexToId(String hex) {
        return Long.parseUnsignedLong(hex, 16);
    }
}
