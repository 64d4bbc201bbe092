/*
 * Checks that the timing logger gathers a begin, its added steps and an end into one message, and
 * that info with a null tag uses the control tag. A java.util.logging handler on the logger named
 * after this class collects each message, and it is removed in finally so later tests are not
 * captured.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LogUtilsTest {

    /** begin/add/end write one tagged line with the step and total times. */
    @Test
    void writesOneTimedLinePerBlock() {
        List<String> lines = new ArrayList<>();
        Logger logger = Logger.getLogger(LogUtilsTest.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            // The instance is made for this class, so its messages reach the logger that has the
            // handler.
            LogUtils log = LogUtils.getInstance(LogUtilsTest.class);
            log.begin(LogUtils.BGOLAP_LOG_TAG, "read cube");
            log.add("step one");
            log.end("done");
            // The null tag falls back to the control tag prefix, as the second captured line
            // shows.
            log.info(null, "plain");
        } finally {
            logger.removeHandler(handler);
        }
        // begin, add and end give one message, and info gives the second.
        assertEquals(2, lines.size());
        String block = lines.get(0);
        assertTrue(block.startsWith(LogUtils.BGOLAP_LOG_TAG + "read cube"));
        assertTrue(block.contains("step one\r\n use = "));
        assertTrue(block.matches("(?s).*done\r\n all use = \\d+ms\\.$"));
        assertEquals(LogUtils.BGCONTROL_LOG_TAG + "plain", lines.get(1));
        // use takes start and end in nanoseconds and returns milliseconds: 3,000,000 ns is 3 ms.
        assertEquals(3, LogUtils.use(0L, 3_000_000L));
    }
}
