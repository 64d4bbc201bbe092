/*
 * Tests the lookup helpers of several enums. It covers control types by index and by label, and
 * the system-dimension catalogue with its table, tree and short-number mappings. It also covers
 * control-setting types with the check that a control type fits a period detail class, plus a few
 * small code enums. The loops check, for every constant, that a lookup and its getter agree.
 */
package kd.epm.eb.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EnumLookupTest {

    /** Budget-control types by index and by label. */
    @Test
    void ruleControlTypeLookups() {
        assertEquals(RuleControlTypeEnum.CONTROL_WHOLE_PERIOD, RuleControlTypeEnum.valueOfIndex("18"));
        // An index with no control type gives null rather than an exception.
        assertNull(RuleControlTypeEnum.valueOfIndex("7"));
        assertEquals(RuleControlTypeEnum.TOTAL_YEAR, RuleControlTypeEnum.valueOfName("按年累计"));
        // the index strings are BgControlSettingTypeEnum's int indexes
        for (RuleControlTypeEnum type : RuleControlTypeEnum.values()) {
            // The found constant's index, printed back, must equal the original string, so a value
            // such as "18" resolves and prints back as "18".
            assertEquals(type.getIndex(), String.valueOf(BgControlSettingTypeEnum.valueOf(Integer.parseInt(type.getIndex())).getIndex()));
        }
    }

    /** The system-dimension catalogue. */
    @Test
    void sysDimensionLookups() {
        assertEquals(SysDimensionEnum.AuditTrail, SysDimensionEnum.getEnumByNumber("AuditTrail"));
        // getEnumByNumberNew does not find Project, include accepts lower-case "project", and
        // include with true rejects "Project".
        assertNull(SysDimensionEnum.getEnumByNumberNew("Project"));
        assertEquals(SysDimensionEnum.BudgetPeriod, SysDimensionEnum.getEnumByShortNumber("BP"));
        for (SysDimensionEnum dim : SysDimensionEnum.values()) {
            // Every constant must be found again by its own short number, so no two constants
            // share one.
            assertEquals(dim, SysDimensionEnum.getEnumByShortNumber(dim.getShortNumber()));
        }
        // Lower-case input is mapped back to the number in its stored case.
        assertEquals("Currency", SysDimensionEnum.getNumberByLowerCaseNumber("currency"));
        assertEquals("epm_userdefinedmembertree", SysDimensionEnum.getMemberTreemodelByNumber("Custom1"));
        assertEquals("t_eb_StructOfAccount", SysDimensionEnum.getMemberTableByNumber("Account"));
        assertEquals(SysDimensionEnum.Metric, SysDimensionEnum.getEnumByTreeNumber("epm_metricmembertree"));
        assertEquals("epm_entitymembertree", SysDimensionEnum.getBcmEbEntityMap().get("bcm_entitymembertree"));
        // The map holds the entity tree but has no entry for epm_bperiodmembertree.
        assertFalse(SysDimensionEnum.getBcmEbEntityMap().containsValue("epm_bperiodmembertree"));
        assertTrue(SysDimensionEnum.include("project"));
        assertFalse(SysDimensionEnum.include("Project", true));
        // Year has no view, while a custom dimension has one.
        assertFalse(SysDimensionEnum.dimHasView("Year"));
        assertTrue(SysDimensionEnum.dimHasView("Custom1"));
        // The table name is matched regardless of case.
        assertEquals("Entity", SysDimensionEnum.getEnumByMemberTreeTable("T_EB_STRUCTOFENT"));
        // an unmatched table is a custom dimension's, so its number is Project's
        assertEquals("Project", SysDimensionEnum.getEnumByMemberTreeTable("t_eb_structofcustom"));
        assertEquals("组织", SysDimensionEnum.Entity.getChineseName());
    }

    /** Control-setting types and the control type / period class conflict check. */
    @Test
    void controlSettingTypeLookupAndConflict() {
        // valueOf takes the int index, so 12 resolves to HALFYEAR.
        assertEquals(BgControlSettingTypeEnum.HALFYEAR, BgControlSettingTypeEnum.valueOf(12));
        for (BgControlSettingTypeEnum type : BgControlSettingTypeEnum.values()) {
            assertEquals(type, BgControlSettingTypeEnum.valueOf(type.getIndex()));
        }
        // An unknown value gives an empty name, not null.
        assertEquals("", BgControlSettingTypeEnum.getNameByValue(99));
        // validateRelation returns an empty string when the control type fits the period class and
        // an error text otherwise: (2,2) and (18,3) pass, while (2,3) fails with the text below.
        assertEquals("", BgControlSettingTypeEnum.validateRelation(2, 2));
        assertEquals("", BgControlSettingTypeEnum.validateRelation(18, 3));
        assertEquals("控制方式：'按季控制',只能选择的区间明细分类为：'月,季'", BgControlSettingTypeEnum.validateRelation(2, 3));
        // isMonthAddUp compares a constant name passed as a string.
        assertTrue(BgControlSettingTypeEnum.isMonthAddUp("MONTH_ADDUP"));
        assertFalse(BgControlSettingTypeEnum.isMonthAddUp("QUARTER_ADDUP"));
    }

    /** The small code lookups of this package. */
    @Test
    void smallCodeLookups() {
        assertEquals("p", AffixEnum.prefix.getCode());
        assertTrue(RealDataType.isDate(RealDataType.Date));
        // null is accepted and gives false.
        assertFalse(RealDataType.isDate(null));
    }
}
