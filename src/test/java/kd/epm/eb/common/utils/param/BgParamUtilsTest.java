package kd.epm.eb.common.utils.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

class BgParamUtilsTest {

    @Test
    void savedParamsLoadThroughTheCache() {
        String key = "H2_TEST_SIZE_" + System.nanoTime();
        // no row: "" (cached), defaults apply
        assertEquals("", BgParamUtils.loadStringParam(key));
        assertEquals(7, BgParamUtils.loadIntParam(key, 7, 1, 100));

        // save inserts the row and evicts the cached ""
        assertTrue(BgParamUtils.saveBgParam(key, "500"));
        assertEquals("500", BgParamUtils.loadStringParam(key));
        // clamped to the bounds, given in either order
        assertEquals(100, BgParamUtils.loadIntParam(key, 7, 100, 1));

        // a change made past saveBgParam is seen only after clearCache
        DB.update(BgBaseConstant.epm, "update t_eb_param set fvalue = ? where fnumber = ?", new Object[]{"42", key});
        assertEquals("500", BgParamUtils.loadStringParam(key));
        BgParamUtils.clearCache(key);
        assertEquals(42, BgParamUtils.loadIntParam(key, 7, 1, 100));

        // save of an existing key updates it
        BgParamUtils.saveBgParam(key, "TRUE");
        assertTrue(BgParamUtils.loadBooleanParam(key));
        BgParamUtils.saveBgParam(key, "no");
        assertFalse(BgParamUtils.loadBooleanParam(key, true));
        BgParamUtils.saveBgParam(key, "");
        assertTrue(BgParamUtils.loadBooleanParam(key, true));
        assertNull(BgParamUtils.loadStringParam(""));
    }
}
