/*
 * Two-value enum pairing suffix and prefix with the one-letter codes "s" and "p", read through
 * getCode.
 */
package kd.epm.eb.common.enums;

/**
 * @desc:前后缀枚举
 */
public enum AffixEnum {

    /**
     * 后缀
     */
    suffix("s"),

    /**
     * 前缀
     */
    prefix("p");


    private String code;

    private AffixEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
