/*
 * Lists rule function categories, from all functions through relation, math, string, boolean,
 * finance, date and year-value functions.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * 规则函数的分类
 */
public enum RuleFunctionTypeEnum {

    /**
     * 全部函数
     */
    All("All"),

    /**
     * 关系函数
     */
    Relation("Relation"),

    /**
     * 数学函数
     */
    Meth("Meth"),

    /**
     * 字符函数
     */
    String("String"),

    /**
     * 布尔函数
     */
    Bool("Bool"),

    /**
     * 财务函数
     */
    Finance("Finance"),

    /**
     * 日期函数
     */
    DateFun("DateFun"),

    /**
     * 年取值函数
     */
    YearValueFun("YearValueFun");

    private final java.lang.String key;

    RuleFunctionTypeEnum(java.lang.String key) {
        this.key = key;
    }

    /**
     * Each key equals its constant's name, so this matches name() for every constant; for example,
     * DateFun returns "DateFun".
     */
    public java.lang.String getKey() {
        return key;
    }
}
