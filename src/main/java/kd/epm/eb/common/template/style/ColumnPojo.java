/*
 * Holds the column-level style: a show flag, a background color, a fore color and an
 * AlignAndFontPojo, with setters that return the instance for chaining. equals and hashCode both
 * cover all four fields. A new instance has its show flag preset, unlike RowPojo.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @Description 列级别的样式
 */
public class ColumnPojo implements Serializable {

   private static final long serialVersionUID = 5754596970731526076L;

   /**
    * 在Excel上，用来控制列是否显示
    */
   private String showNameString = "1";

   /**
    * 列背景色
    */
   private String backgroundColorString;

   /**
    * 列前景色
    */
   private String foreColorString;

   /**
    * 对齐和字体
    */
   private AlignAndFontPojo alignAndFontPojo;

    public String getShowNameString() {
        return showNameString;
    }

    public ColumnPojo setShowNameString(String showNameString) {
        this.showNameString = showNameString;
        return this;
    }

    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public ColumnPojo setBackgroundColorString(String backgroundColorString) {
        this.backgroundColorString = backgroundColorString;
        return this;
    }

    public String getForeColorString() {
        return foreColorString;
    }

    public ColumnPojo setForeColorString(String foreColorString) {
        this.foreColorString = foreColorString;
        return this;
    }

    public AlignAndFontPojo getAlignAndFontPojo() {
        return alignAndFontPojo;
    }

    public ColumnPojo setAlignAndFontPojo(AlignAndFontPojo alignAndFontPojo) {
        this.alignAndFontPojo = alignAndFontPojo;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check makes a subclass instance unequal to a ColumnPojo even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) return false;
        ColumnPojo that = (ColumnPojo) o;
        // Null fields compare equal to null fields, and the show flag takes part in the
        // comparison, so two columns that differ only in visibility are not equal.
        return Objects.equals(showNameString, that.showNameString)
                && Objects.equals(backgroundColorString, that.backgroundColorString)
                && Objects.equals(foreColorString, that.foreColorString)
                && Objects.equals(alignAndFontPojo, that.alignAndFontPojo);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, keeping the equals and hashCode contract; mutate an
        // instance only while it is not a key in a hash-based collection.
        return Objects.hash(showNameString, backgroundColorString, foreColorString, alignAndFontPojo);
    }
}
