package kd.epm.eb.common.enums;

/**
 * 预算控制的区间明细分类
 *
 */
public enum BgControlPeriodTypeEnum {
    MONTH(new MultiLangEnumBridge("月", "BgControlPeriodTypeEnum_0", "epm-eb-common"), "MONTH", 1),
    QUARTER(new MultiLangEnumBridge("季", "BgControlPeriodTypeEnum_1", "epm-eb-common"), "QUARTER", 2),
    YEAR(new MultiLangEnumBridge("年", "BgControlPeriodTypeEnum_2", "epm-eb-common"), "YEAR", 3);

    private final MultiLangEnumBridge name;
    private final String number;
    private final int index;

    BgControlPeriodTypeEnum(MultiLangEnumBridge name, String number, int index) {
        this.name = name;
        this.number = number;
        this.index = index;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getNumber() {
        return number;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 按分类值取名称，未知值返回 ""
     */
    public static String getNameByValue(int value) {
        for (BgControlPeriodTypeEnum type : values()) {
            if (type.index == value) {
                return type.getName();
            }
        }
        return "";
    }
}
