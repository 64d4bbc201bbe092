package kd.epm.eb.common.pojo;

/**
 * 维度成员范围与特性(自定义属性)范围的关系
 */
public enum CustomAttributeRelationTypeEnum {

    /**
     * 并集
     */
    union,

    /**
     * 交集
     */
    intersection
}
