/*
 * Budget control period kinds month, quarter and year, each with a localized name and an index
 * from 1 to 3.
 */
package kd.epm.eb.common.enums;

/**
 * 预算控制的区间明细分类
 *
 */
public enum BgControlPeriodTypeEnum {
    MONTH(new MultiLangEnumBridge("月", "BgControlPeriodTypeEnum_0", "epm-eb-common"), 1),
    QUARTER(new MultiLangEnumBridge("季", "BgControlPeriodTypeEnum_1", "epm-eb-common"), 2),
    YEAR(new MultiLangEnumBridge("年", "BgControlPeriodTypeEnum_2", "epm-eb-common"), 3);

    private final MultiLangEnumBridge name;
    private final int index;

    BgControlPeriodTypeEnum(MultiLangEnumBridge name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Loads the name in the current language on each call.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * 按分类值取名称，未知值返回 ""
     */
    public static String getNameByValue(int value) {
        // Searches the three kinds in order. For example, 2 yields the quarter name, while 4 or 0
        // yields the empty string.
        for (BgControlPeriodTypeEnum type : values()) {
            if (type.index == value) {
                return type.getName();
            }
        }
        return "";
    }
}
