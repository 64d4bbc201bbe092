/*
 * Checks whether a set of member combinations is over a limit, and where the limits come from. The
 * combinations span 3 accounts by 2 periods plus a repeat; the parameters are saved for the test
 * and blanked in finally, and the checks after that show the defaults: OR filters on and a balance
 * limit of 500000.
 */
package kd.epm.eb.common.utils.limiting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.utils.param.BgParamUtils;

class LimitingUtilsTest {

    private static Map<String, String> member(String account, String period) {
        Map<String, String> member = new HashMap<>();
        member.put("Account", account);
        member.put("Period", period);
        return member;
    }

    /** The product of distinct members per dimension against the limit, when OR filters are off. */
    @Test
    void limitsByCartesianSize() {
        List<Map<String, String>> members = new ArrayList<>();
        for (String account : new String[]{"A1", "A2", "A3"}) {
            for (String period : new String[]{"M1", "M2"}) {
                members.add(member(account, period));
            }
        }
        // A repeated combination adds no distinct members, so the product stays 3 times 2, which
        // is 6.
        members.add(member("A1", "M1"));
        // With default parameters this is not reported as limited, even though 6 is more than 5.
        assertFalse(LimitingUtils.isLimiting(members, 5));
        try {
            BgParamUtils.saveBgParam(BgParamUtils.IS_ENABLE_ORFILTER, "false");
            BgParamUtils.saveBgParam(BgParamUtils.EPM_PARAM_BALANCE_CHECK_MEMBER_MAXSIZE, "5");
            // 6 combinations against 5 is over, against 6 is not, so the comparison is strictly
            // greater.
            assertTrue(LimitingUtils.isLimiting(members, 5));
            assertFalse(LimitingUtils.isLimiting(members, 6));
            // While these parameters are saved the balance limit reads 10000 instead of the
            // default.
            assertEquals(10000, LimitingUtils.getControlBalanceLimiting());
        } finally {
            BgParamUtils.saveBgParam(BgParamUtils.IS_ENABLE_ORFILTER, "");
            BgParamUtils.saveBgParam(BgParamUtils.EPM_PARAM_BALANCE_CHECK_MEMBER_MAXSIZE, "");
        }
        assertTrue(LimitingUtils.isEnableOrFilter());
        assertEquals(500000, LimitingUtils.getControlBalanceLimiting());
    }
}
