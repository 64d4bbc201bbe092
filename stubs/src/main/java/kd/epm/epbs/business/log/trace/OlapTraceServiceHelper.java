// Stand-in for the trace service of the platform's log module: the trace id put on a cube command
// (and the detail given with it) is written to the debug log, where the trace service would record it.
package kd.epm.epbs.business.log.trace;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class OlapTraceServiceHelper {

    private static final Log log = LogFactory.getLog(OlapTraceServiceHelper.class);

    private OlapTraceServiceHelper() {
    }

    public static void setTraceLog(long traceId, Object detail) {
        log.debug("olap trace " + traceId + ": " + detail);
    }
}
