/*
 * Enum with a single display mode; its string code, read through getValueString, is the value
 * stored.
 */
package kd.epm.eb.common.template.style;

/**
 * @Description 空行空列的显示方式，值保存在单元格样式里
 */
public enum EmptyRowColumnEnum {
    /**
     * 显示全部空行空列
     */
    SHOW_EMPTY_ALL("1");

    private final String valueString;

    EmptyRowColumnEnum(String valueString) {
        this.valueString = valueString;
    }

    public String getValueString() {
        return valueString;
    }
}
