/*
 * Pairs the monthly and yearly period types with localized names and the letter codes "A" and "B",
 * and maps a code back to its name.
 */
package kd.epm.eb.common.regularreport.enums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 期间类型枚举
 */
public enum PeriodTypeEnum {
    MONTH(new MultiLangEnumBridge("月报", "PeriodTypeEnum_2", "epm-eb-common"), "A"),
    YEAR(new MultiLangEnumBridge("年报", "PeriodTypeEnum_5", "epm-eb-common"), "B");

    private final MultiLangEnumBridge bridge;
    private final String value;

    PeriodTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares stored code to argument, so a null
     * argument does not throw; for example, "B" returns the yearly name, while null or an unknown
     * code such as "C" returns "".
     */
    public static String getNameByValue(String value) {
        for (PeriodTypeEnum item : PeriodTypeEnum.values()) {
            if (item.getValue().equals(value)) {
                return item.getName();
            }
        }
        return "";
    }
}
