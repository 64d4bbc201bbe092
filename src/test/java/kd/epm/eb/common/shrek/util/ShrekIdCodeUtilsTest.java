/*
 * Checks that ShrekIdCodeUtils builds trace, user and request ids from the current request
 * context. It also checks that setTraceInfo writes the trace id onto a command as a decimal
 * number, with 0 when the id is not hex.
 */
package kd.epm.eb.common.shrek.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.olap.dataSources.ComputingCommandInfo;

import org.junit.jupiter.api.Test;

class ShrekIdCodeUtilsTest {

    @Test
    void tagsCommandWithDecimalTraceId() {
        // Reuses the thread's request context when one exists and otherwise creates a batch
        // context; the trace id is restored in finally so later tests see the original value.
        RequestContext context = RequestContext.get() != null ? RequestContext.get() : RequestContextCreator.createBatch("tenant", "10001", "1");
        String before = context.getTraceId();
        context.setTraceId("1f");
        try {
            Map<String, String> ids = ShrekIdCodeUtils.getDefaultIdCodes(null);
            assertEquals("1f", ids.get("traceId"));
            assertEquals(context.getUserId(), ids.get("userId"));
            assertNotNull(ids.get("reqId"));
            // An explicit request id r1 is used as given.
            assertEquals("r1", ShrekIdCodeUtils.getDefaultIdCodes("r1", null).get("reqId"));

            ComputingCommandInfo command = new ComputingCommandInfo();
            ShrekIdCodeUtils.setTraceInfo(command, ids);
            // The hex trace id 1f becomes 31 in decimal, since 1 times 16 plus 15 is 31.
            assertEquals("31", command.getExtProperties().get("traceId"));
            // not a hex id: 0
            ids.put("traceId", "not-hex");
            ShrekIdCodeUtils.setTraceInfo(command, ids);
            assertEquals("0", command.getExtProperties().get("traceId"));
        } finally {
            context.setTraceId(before);
        }
    }
}
