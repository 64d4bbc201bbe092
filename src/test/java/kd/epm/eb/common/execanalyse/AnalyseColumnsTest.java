/*
 * Tests how analysis columns are grouped. Control columns are registered under their balance
 * column and setting, and balance columns are listed once. Scheme column types and export flags
 * are read from codes.
 */
package kd.epm.eb.common.execanalyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnalyseColumnsTest {

    /** Column classification, scheme column types and export flags. */
    @Test
    void columnTypesAndExportFlags() {
        AnalyseColTypeGroup group = new AnalyseColTypeGroup();
        group.addControlCol("bal1", "ctl1", new SchemeColSetting("occupied"));
        group.addControlCol("bal1", "ctl2", new SchemeColSetting("occupied"));
        // A control column with a null setting still registers bal2 as a balance column but adds
        // no control-column entry.
        group.addControlCol("bal2", "ctl3", null);
        // Adding bal1 again leaves a single bal1 in the list.
        group.addBalanceCol("bal1");
        assertEquals(Arrays.asList("bal1", "bal2"), group.getBalanceCols());
        // ctl1 and ctl2 share the setting "occupied" under bal1, so the later one, ctl2, replaces
        // the first.
        assertEquals(Map.of("bal1", Map.of("occupied", "ctl2")), group.getControlCols());

        assertEquals(SchemeColType.NUMCOL, SchemeColType.getTypeByValue("D"));
        assertNull(SchemeColType.getTypeByValue("E"));
        assertEquals("公式列", SchemeColType.FORMULA.getDesc());

        // The setting is parsed from a comma-wrapped code list: ",2,3," turns OLAP export off and
        // grouped rows on, while ",1,2," turns grouped rows off.
        RelQueryExecuteExportSetting setting = new RelQueryExecuteExportSetting(",2,3,");
        assertFalse(setting.isExportOlapData());
        assertTrue(setting.isNeedGroupRow());
        assertFalse(new RelQueryExecuteExportSetting(",1,2,").isNeedGroupRow());
    }
}
