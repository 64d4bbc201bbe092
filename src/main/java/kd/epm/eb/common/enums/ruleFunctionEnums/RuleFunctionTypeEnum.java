package kd.epm.eb.common.enums.ruleFunctionEnums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 规则函数的分类
 */
public enum RuleFunctionTypeEnum {

    /**
     * 全部函数
     */
    All("All", new MultiLangEnumBridge("全部函数", "RuleFunctionTypeEnum_4", "epm-eb-common")),

    /**
     * 关系函数
     */
    Relation("Relation", new MultiLangEnumBridge("关系函数", "RuleFunctionTypeEnum_7", "epm-eb-common")),

    /**
     * 数学函数
     */
    Meth("Meth", new MultiLangEnumBridge("数学函数", "RuleFunctionTypeEnum_3", "epm-eb-common")),

    /**
     * 字符函数
     */
    String("String", new MultiLangEnumBridge("字符函数", "RuleFunctionTypeEnum_8", "epm-eb-common")),

    /**
     * 布尔函数
     */
    Bool("Bool", new MultiLangEnumBridge("布尔函数", "RuleFunctionTypeEnum_2", "epm-eb-common")),

    /**
     * 财务函数
     */
    Finance("Finance", new MultiLangEnumBridge("财务函数", "RuleFunctionTypeEnum_1", "epm-eb-common")),

    /**
     * 日期函数
     */
    DateFun("DateFun", new MultiLangEnumBridge("日期函数", "RuleFunctionTypeEnum_5", "epm-eb-common")),

    /**
     * 年取值函数
     */
    YearValueFun("YearValueFun", new MultiLangEnumBridge("年取值函数", "RuleFunctionTypeEnum_6", "epm-eb-common"));

    private final java.lang.String key;

    private final MultiLangEnumBridge name;

    RuleFunctionTypeEnum(java.lang.String key, MultiLangEnumBridge name) {
        this.key = key;
        this.name = name;
    }

    public java.lang.String getKey() {
        return key;
    }

    public java.lang.String getName() {
        return name.loadKDString();
    }
}
