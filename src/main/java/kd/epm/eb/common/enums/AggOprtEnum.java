/*
 * Maps each aggregation operator, add, subtract or skip, to the one-character sign stored for a
 * member.
 */
package kd.epm.eb.common.enums;

/**
 * 成员累加符号(汇总到父成员的方式)
 */
public enum AggOprtEnum {
    // 加
    ADD("+"),
    // 减
    SUBSTRACT("-"),
    // 不汇总
    SKIP("~");

    private final String sign;

    AggOprtEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
