/*
 * Rule control types, each holding a multilingual name and a string index. The index strings and
 * display texts match those of the corresponding BgControlSettingTypeEnum constants, e.g. "4" here
 * and index 4 there are both the yearly monthly cumulative type. Lookups search values() either by
 * exact index or by loaded name, and return null when nothing matches.
 */
package kd.epm.eb.common.enums;

/**
 * 预算控制设置类型
 *
 */
public enum RuleControlTypeEnum {

    /**
     * Declaration order differs from index order; only eleven of the setting types appear here, so
     * a valid setting index such as "13" has no rule type.
     */
    CONTROL_MONTH(getControlMonth(), "1"),
    CONTROL_QUARTER(getControlQuarter(), "2"),
    TOTAL_MONTH_ByYear(getTotalMonthByYear(), "4"),
    TOTAL_MONTH_ByHalfYear(getTotalMonthByHalfYear(), "6"),
    TOTAL_MONTH_ByQuarter(getTotalMonthByQuarter(), "8"),
    TOTAL_QUARTER(getTotalQuarter(), "5"),
    CONTROL_HALF_YEAR(getControlHalfYear(), "12"),
    CONTROL_YEAR(getControlYear(), "3"),
    CONTROL_WHOLE_PERIOD(getControlWholePeriod(), "18"),
    TOTAL_MONTH_WHOLE_PERIOD(getTotalMonthWholePeriod(), "11"),
    TOTAL_YEAR(getTotalYEAR(), "9");

    private final MultiLangEnumBridge name;
    private final String index;

    private static MultiLangEnumBridge getTotalQuarter() {
        return new MultiLangEnumBridge("按季累计", "RuleControlTypeEnum_4", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTotalMonthByYear() {
        return new MultiLangEnumBridge("按月累计（年度）", "RuleControlTypeEnum_3", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTotalMonthByHalfYear() {
        return new MultiLangEnumBridge("按月累计（半年）", "RuleControlTypeEnum_6", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTotalMonthByQuarter() {
        return new MultiLangEnumBridge("按月累计（季度）", "RuleControlTypeEnum_7", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlYear() {
        return new MultiLangEnumBridge("年度总量", "RuleControlTypeEnum_2", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlQuarter() {
        return new MultiLangEnumBridge("按季控制", "RuleControlTypeEnum_1", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlMonth() {
        return new MultiLangEnumBridge("按月控制", "RuleControlTypeEnum_0", "epm-eb-common");
    }

    private static MultiLangEnumBridge getControlHalfYear() {
        return new MultiLangEnumBridge("按半年控制", "RuleControlTypeEnum_5", "epm-eb-common");
    }

    /**
     * Borrows BgControlSettingTypeEnum's resource key, so both enums show the same translated text
     * for this type.
     */
    private static MultiLangEnumBridge getControlWholePeriod() {
        return new MultiLangEnumBridge("全周期控制", "BgControlSettingTypeEnum_19", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTotalYEAR() {
        return new MultiLangEnumBridge("按年累计", "BgControlSettingTypeEnum_9", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTotalMonthWholePeriod() {
        return new MultiLangEnumBridge("按月累计（跨年）", "BgControlSettingTypeEnum_11", "epm-eb-common");
    }

    RuleControlTypeEnum(MultiLangEnumBridge name, String index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getIndex() {
        return index;
    }

    /**
     * Exact string comparison: "1" finds CONTROL_MONTH, but "01" or a null argument returns null.
     */
    public static RuleControlTypeEnum valueOfIndex(String index) {
        for (RuleControlTypeEnum e : RuleControlTypeEnum.values()) {
            if (e.getIndex().equals(index)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Compares against the text from getName, ignoring case, so input must match the name as
     * currently loaded, e.g. "按季控制" finds CONTROL_QUARTER when that text is the one loaded; null
     * returns null.
     */
    public static RuleControlTypeEnum valueOfName(String name) {
        for (RuleControlTypeEnum e : RuleControlTypeEnum.values()) {
            if (e.getName().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }

}
