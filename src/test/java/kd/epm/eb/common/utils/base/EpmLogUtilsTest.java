/*
 * Checks that owner-based logging writes nothing until the configuration key for the owner's class
 * is set, and then splits long text into numbered pages tagged with the caller's frame. A handler
 * on the EpmLogUtils logger collects INFO messages only, and the configuration keys and handler
 * are reset in finally. The group form is checked as well: only a key listed in the group's
 * configuration value logs its supplier's text.
 */
package kd.epm.eb.common.utils.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kd.bos.util.ConfigurationUtil;
import kd.epm.eb.common.utils.LogSignHelper;
import org.junit.jupiter.api.Test;

class EpmLogUtilsTest {

    /** Owner-based logging only when LogSignHelper switches the owner class on; long text in pages. */
    @Test
    void logsInPagesOnlyWhenSwitchedOn() {
        List<String> lines = new ArrayList<>();
        Logger logger = Logger.getLogger(EpmLogUtils.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only INFO records are kept, so messages at other levels do not change the
                // counts.
                if (record.getLevel() == Level.INFO) {
                    lines.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        // Switch key for this owner, the prefix followed by the owner's class name.
        String key = LogSignHelper.CONFIG_KEY_PREFIX + EpmLogUtilsTest.class.getName();
        try {
            EpmLogUtils.logObject(this, "off");
            assertTrue(lines.isEmpty());

            ConfigurationUtil.set(key, EpmLogUtilsTest.class.getName());
            StringBuilder big = new StringBuilder();
            // 8005 digits cycling 0 to 9; the last, at index 8004, is 4, which is why page 2 ends
            // with 01234.
            for (int i = 0; i < 8005; i++) {
                big.append(i % 10);
            }
            // The null argument is logged as a separate one-page message showing [NULL].
            EpmLogUtils.logObject(this, big.toString(), null);
            assertEquals(3, lines.size());
            // the sign is the caller's stack frame: this test method
            assertTrue(lines.get(0).startsWith("[EpmLogUtils][" + EpmLogUtilsTest.class.getName() + ".logsInPagesOnlyWhenSwitchedOn("));
            assertTrue(lines.get(0).contains("](1/2): 0123"));
            assertTrue(lines.get(1).endsWith("](2/2): 01234"));
            assertTrue(lines.get(2).endsWith("](1/1): [NULL]"));

            lines.clear();
            // The key epm.log.sign. plus the group name lists enabled keys: k1 is listed and k2 is
            // not, so only the k1 text appears, tagged grp_k1.
            ConfigurationUtil.set("epm.log.sign.grp", "k1");
            EpmLogUtils.logWhenEnable("grp", "k1", () -> "on");
            EpmLogUtils.logWhenEnable("grp", "k2", () -> "off");
            assertEquals(List.of("[EpmLogUtils][grp_k1](1/1): on"), lines);
        } finally {
            ConfigurationUtil.set(key, null);
            ConfigurationUtil.set("epm.log.sign.grp", null);
            logger.removeHandler(handler);
        }
    }
}
