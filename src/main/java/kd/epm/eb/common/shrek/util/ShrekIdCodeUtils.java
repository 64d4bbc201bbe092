/*
 * Builds the id map that tags an OLAP command with trace, request and user ids, and writes a
 * numeric trace id into a CommandInfo's extra properties. getDefaultIdCodes fills the map from the
 * current RequestContext. setTraceInfo reads the trace id back from such a map, falling back to
 * the context when the map or its entry is missing, and converts it to a number before storing it
 * and passing it to the trace log helper.
 */
package kd.epm.eb.common.shrek.util;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.olap.dataSources.CommandInfo;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.epbs.business.log.trace.OlapTraceServiceHelper;

/**
 * kd.epm.eb.common.shrek.util
 * shrek工具类
 */
public final class ShrekIdCodeUtils {
    /**
     * traceid 各个情况先生成然后带入，最后可以统一 e.g. masterId|subId=traceid
     */
    public static final String TRACE_INFO = "traceId";
    private static final String REQUEST_INFO = "reqId";
    private static final String USER_INFO = "userId";

    /**
     * 创建默认的 请求id 链路
     * @param stats
     */
    public static Map<String, String> getDefaultIdCodes(LogStats stats) {
        return getDefaultIdCodes(null, stats);
    }

    /**
     * 创建默认的 请求id 链路
     *
     * @param requestId
     */
    public static Map<String, String> getDefaultIdCodes(String requestId, LogStats stats) {
        // A null or empty requestId is replaced by a newly generated global long id, so the
        // returned map always carries a request id.
        if (StringUtils.isEmpty(requestId)) {
            requestId = String.valueOf(DBServiceHelper.genGlobalLongId());
        }
        Map<String, String> shrekProperties = Maps.newHashMap();
        shrekProperties.put(TRACE_INFO, RequestContext.get().getTraceId());
        shrekProperties.put(REQUEST_INFO, requestId);
        shrekProperties.put(USER_INFO, RequestContext.get().getUserId());
        return shrekProperties;
    }

    public static void setTraceInfo(CommandInfo commandInfo, Map<String, String> shrekProperties) {
        if (commandInfo == null) {
            return;
        }
        // The extra properties map is created on demand so that the put below always has a map to
        // write into.
        if (commandInfo.getExtProperties() == null) {
            commandInfo.setExtProperties(new HashMap<>());
        }
        String traceId = shrekProperties != null ? shrekProperties.get(TRACE_INFO) : null;
        if (traceId == null) {
            traceId = RequestContext.get().getTraceId();
        }
        // If hexToId throws, for example on a trace id that is not hex, the exception is swallowed
        // and traceNum stays 0. The command is then tagged with "0" rather than the call failing.
        long traceNum = 0;
        try {
            traceNum = TraceIdUtil.hexToId(traceId);
        } catch (Exception ignore) {
        }
        commandInfo.getExtProperties().put(TRACE_INFO, Long.toString(traceNum));
        OlapTraceServiceHelper.setTraceLog(traceNum, null);
    }

}
