/*
 * Lists the period suffixes that YearValue accepts: the whole year, two halves, four quarters and
 * twelve months. Each key equals its constant name.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * YearValue 函数的指定期间：key 为年度成员编码后的期间后缀（如 FY2024.Q1 的 Q1），Y 表示整年
 */
public enum PeriodEnum {

    Y("Y"),
    HF1("HF1"), HF2("HF2"),
    Q1("Q1"), Q2("Q2"), Q3("Q3"), Q4("Q4"),
    M01("M01"), M02("M02"), M03("M03"), M04("M04"), M05("M05"), M06("M06"),
    M07("M07"), M08("M08"), M09("M09"), M10("M10"), M11("M11"), M12("M12");

    private final String key;

    PeriodEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 未知的 key 返回 null
     */
    public static PeriodEnum getEnumByKey(String key) {
        for (PeriodEnum periodEnum : values()) {
            // The match is exact and case-sensitive, and a null key returns null. For example,
            // "Q3" gives Q3 and "q3" gives null.
            if (periodEnum.key.equals(key)) {
                return periodEnum;
            }
        }
        return null;
    }
}
