/*
 * Serializable value object for a cell's horizontal and vertical alignment, font style codes and
 * font size. Fluent setters return this for chaining. equals and hashCode cover all four fields,
 * so two instances with the same settings match as keys in hash sets and maps.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

/**
 * @Description 对齐方式和字体
 */
public class AlignAndFontPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 水平对齐：left / mid / right
     */
    private String horizontalString;

    /**
     * 垂直对齐：top / mid / below
     */
    private String verticalString;

    /**
     * 字形：b（加粗）、i（斜体）、u（下划线）
     */
    private Set<String> fontStyleStringSet;

    /**
     * 字号
     */
    private Integer fontSizeInteger;

    public String getHorizontalString() {
        return horizontalString;
    }

    public AlignAndFontPojo setHorizontalString(String horizontalString) {
        this.horizontalString = horizontalString;
        return this;
    }

    public String getVerticalString() {
        return verticalString;
    }

    public AlignAndFontPojo setVerticalString(String verticalString) {
        this.verticalString = verticalString;
        return this;
    }

    public Set<String> getFontStyleStringSet() {
        return fontStyleStringSet;
    }

    /**
     * The set is stored as passed, not copied. Changing it later changes this object's equals and
     * hashCode, and that would strand the object in any hash set or map already holding it.
     */
    public AlignAndFontPojo setFontStyleStringSet(Set<String> fontStyleStringSet) {
        this.fontStyleStringSet = fontStyleStringSet;
        return this;
    }

    public Integer getFontSizeInteger() {
        return fontSizeInteger;
    }

    public AlignAndFontPojo setFontSizeInteger(Integer fontSizeInteger) {
        this.fontSizeInteger = fontSizeInteger;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlignAndFontPojo that = (AlignAndFontPojo) o;
        // Objects.equals treats two nulls as equal, and the style sets compare by Set.equals, so
        // code order does not matter: {"b","i"} equals {"i","b"}.
        return Objects.equals(horizontalString, that.horizontalString)
                && Objects.equals(verticalString, that.verticalString)
                && Objects.equals(fontStyleStringSet, that.fontStyleStringSet)
                && Objects.equals(fontSizeInteger, that.fontSizeInteger);
    }

    @Override
    public int hashCode() {
        return Objects.hash(horizontalString, verticalString, fontStyleStringSet, fontSizeInteger);
    }
}
