/*
 * Maps each custom property kind, text or date, to the code stored in the property's type column.
 */
package kd.epm.eb.common.dimension.property;

/**
 * 自定义属性类型(eb_customproperty.type)
 */
public enum PropertyEnum {

    /**
     * 文本
     */
    TEXT("2"),
    /**
     * 日期
     */
    DATE("3");

    private final String type;

    PropertyEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
