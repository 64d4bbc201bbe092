/*
 * Maps one-letter condition type codes to constants; getByCode scans all values and returns null,
 * not an exception, for an unknown or null code.
 */
package kd.epm.eb.common.versioncopy;

public enum CopyConditionTypeEnum {
    /**
     * SRC s表示源
     * TAR t表示目标
     */
    SRC("s"),
    TAR("t"),
    NORMAL("");

    private String code;

    CopyConditionTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static CopyConditionTypeEnum getByCode(String code) {
        for (CopyConditionTypeEnum copyConditionTypeEnum : CopyConditionTypeEnum.values()) {
            if (copyConditionTypeEnum.getCode().equals(code)) {
                return copyConditionTypeEnum;
            }
        }
        return null;
    }

}
