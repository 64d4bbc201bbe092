/*
 * Tests that AnalyseQueryParameter survives a round trip through toMapValues and the map
 * constructor. Model, scheme, split flag, periods, month map, query parameters, column keys,
 * column type group, column settings and app id all come back. formId and the row dimension keys
 * keep their defaults.
 */
package kd.epm.eb.common.execanalyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AnalyseQueryParameterTest {

    /** The query state survives a round trip through its map form. */
    @Test
    void roundTripThroughMap() {
        // The first argument comes back as getModelId, the set as getAmountPeriods and the map as
        // getMaxMonthMap.
        AnalyseQueryParameter param = new AnalyseQueryParameter(7101L, 7102L, Set.of("M01", "M02"),
                Map.of("FY2024", "M06"), List.of("Entity"), 2, true);
        param.setSchemeId(7103L);
        param.setNeedSplit(false);
        param.setQueryParam(Map.of("Account", List.of("A1", "A2")));
        param.setColKeys(Map.of("c1", "Budget"));
        // The list c1, c2 becomes the index map c1→0, c2→1 in the copy.
        param.setColKeyList(Arrays.asList("c1", "c2"));
        AnalyseColTypeGroup group = new AnalyseColTypeGroup();
        group.addControlCol("bal", "ctl", new SchemeColSetting("occ"));
        param.setAnalyseColTypeGroup(group);
        // The copy keys each setting by the string it was built with, "occ" and "f1".
        param.setColSettings(List.of(new SchemeColSetting("occ"), new SchemeColSetting("f1")));
        param.setAppId("eb");

        AnalyseQueryParameter copy = new AnalyseQueryParameter(param.toMapValues());
        assertEquals(7101L, copy.getModelId());
        assertEquals(7103L, copy.getSchemeId());
        assertFalse(copy.isNeedSplit());
        assertEquals(Set.of("M01", "M02"), copy.getAmountPeriods());
        assertEquals(Map.of("FY2024", "M06"), copy.getMaxMonthMap());
        assertEquals(List.of("A1", "A2"), copy.getQueryParam().get("Account"));
        assertEquals(Map.of("c1", 0, "c2", 1), copy.getColKeyMap());
        assertEquals(Map.of("bal", Map.of("occ", "ctl")), copy.getAnalyseColTypeGroup().getControlCols());
        assertEquals(Set.of("occ", "f1"), copy.getColSettingMap().keySet());
        assertEquals("eb", copy.getAppId());
        assertNull(copy.getFormId());
        // fields outside the map form keep their defaults
        assertNull(copy.getRowDimKeys());
    }
}
