/*
 * Checks reading model control parameters stored as number and value rows in the model parameter
 * table. Rows go in directly for a sample model and for a second, unrelated model id; then each
 * accessor is asserted for the sample model, with a type argument where it takes one. Several
 * values are JSON objects whose entries hold member ids from the sample model's audit trail
 * dimension.
 */
package kd.epm.eb.common.utils.controlParamsSetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.constant.BgBaseConstant;

class ControlParamsSettingUtilTest {

    /**
     * Writes one parameter row straight into the table under a newly generated id.
     */
    private static void param(long modelId, String number, String value) {
        DB.execute(BgBaseConstant.epm, "insert into t_eb_modelparam(fid, fmodel, fnumber, fvalue) values(?,?,?,?)",
                new Object[]{DB.genGlobalLongId(), modelId, number, value});
    }

    @Test
    void modelControlFlagsAndAuditTrail() {
        TestModel m = TestModel.sample();
        long other = DB.genGlobalLongId();
        // BG001 stores the ATAdjust member id; for type 1 getAuditTrail returns that member's
        // number, while type 2 gives EntityInput.
        param(m.modelId, "BG001", "{\"adjust_small\":" + m.id("AuditTrail.ATAdjust") + "}");
        param(m.modelId, "BG004", "{\"adjust_show\":" + m.id("AuditTrail.EntityInput") + "}");
        param(m.modelId, "BGC002", "true");
        param(m.modelId, "EB002", "1");
        param(m.modelId, "BG088", "{\"multibusinessmodel\":\"x,12,0\"}");
        param(m.modelId, "BGC003", "2");
        param(other, "BGC003", "-1");

        assertEquals("ATAdjust", ControlParamsSettingUtil.getAuditTrail(m.modelId, "1", false));
        assertEquals("EntityInput", ControlParamsSettingUtil.getAuditTrail(m.modelId, "2", false));
        // For type 1 the show value is ATTotal although BG004 stores the EntityInput id; type 2
        // returns EntityInput.
        assertEquals("ATTotal", ControlParamsSettingUtil.getAuditTrailShow(m.modelId, "1", false));
        assertEquals("EntityInput", ControlParamsSettingUtil.getAuditTrailShow(m.modelId, "2", false));
        // BGC002 true turns reduce bills on for the model, while the overload with type 1 reports
        // false.
        assertTrue(ControlParamsSettingUtil.isOpenReduceBill(m.modelId));
        assertFalse(ControlParamsSettingUtil.isOpenReduceBill(m.modelId, "1"));
        // With EB002 set to 1 the order flag is on for type 2 and off for type 1.
        assertTrue(ControlParamsSettingUtil.isOnOrder(m.modelId, "2"));
        assertFalse(ControlParamsSettingUtil.isOnOrder(m.modelId, "1"));
        // 12, which appears in the BG088 multibusinessmodel value, turns mapping adjustment on; 0
        // gives false.
        assertTrue(ControlParamsSettingUtil.isAdjustByMapping(m.modelId, 12L));
        assertFalse(ControlParamsSettingUtil.isAdjustByMapping(m.modelId, 0L));
        // Only the sample model is in the result, so the other model's -1 precision is left out.
        assertEquals(Collections.singletonMap(m.modelId, 2),
                ControlParamsSettingUtil.getBalanceCheckPrecisionByModelSet(new HashSet<>(Arrays.asList(m.modelId, other))));
        assertFalse(ControlParamsSettingUtil.forbidCommitParent(null));
        assertFalse(ControlParamsSettingUtil.getUnWeaveReportConfirm(0L));
    }
}
