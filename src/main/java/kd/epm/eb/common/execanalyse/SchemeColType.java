/*
 * Enumerates four scheme column kinds. Each pairs a multilingual description, built by a private
 * factory method, with a one-letter stored code, and getTypeByValue maps a stored code back to its
 * constant.
 */
package kd.epm.eb.common.execanalyse;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum SchemeColType {
    PRESET(getPreSet(), "A"),
    FORMULA(getFormula(), "B"),
    DEFCol(getDefCol(), "C"),
    NUMCOL(getNumCol(), "D");

    private MultiLangEnumBridge desc = null;
    private String value = null;

    SchemeColType(MultiLangEnumBridge desc, String value) {
        this.desc = desc;
        this.value = value;
    }

    public String getDesc() {
        // The text is loaded through the bridge on every call, so it follows the current language
        // rather than a fixed string.
        return desc.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan over all constants. For example, "B" gives FORMULA, while an unknown code or
     * null gives null instead of throwing, so callers must check the result.
     */
    public static SchemeColType getTypeByValue(String value) {
        for (SchemeColType schemeColType : SchemeColType.values()) {
            if (schemeColType.getValue().equals(value)) {
                return schemeColType;
            }
        }

        return null;
    }

    private static MultiLangEnumBridge getPreSet() {
        return new MultiLangEnumBridge("预置列",
                "SchemeColType_1", "epm-eb-common");
    }

    private static MultiLangEnumBridge getFormula() {
        return new MultiLangEnumBridge("公式列",
                "SchemeColType_2", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDefCol() {
        return new MultiLangEnumBridge("自定义列",
                "SchemeColType_3", "epm-eb-common");
    }

    private static MultiLangEnumBridge getNumCol() {
        return new MultiLangEnumBridge("数值列",
                "SchemeColType_4", "epm-eb-common");
    }
}
