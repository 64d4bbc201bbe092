package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * 函数参数项的录入控件类型
 */
public enum FunctionItemTypeEnum {

    /**
     * 成员选择（F7 文本）
     */
    F7TEXT,

    /**
     * 整数
     */
    NUMBER,

    /**
     * 复选框
     */
    CHECKBOX,

    /**
     * 下拉列表
     */
    LIST,

    /**
     * 小数
     */
    DECIMAL,

    /**
     * 标签（不可录入）
     */
    LABEL,

    /**
     * 实体成员
     */
    ENTITY,

    /**
     * 文本
     */
    TEXT
}
