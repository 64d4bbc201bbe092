/*
 * Holds the row-level style: a show flag, a background color, a fore color and an
 * AlignAndFontPojo. Setters return the instance for chaining, and equals and hashCode cover all
 * four fields. Unlike ColumnPojo, every field, including the show flag, starts as null.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @Description 行级别的样式
 */
public class RowPojo implements Serializable {

   private static final long serialVersionUID = -5801981581392275490L;

   /**
    * 在Excel上，用来控制行是否显示
    */
   private String showNameString;

   /**
    * 行背景色
    */
   private String backgroundColorString;

   /**
    * 行前景色
    */
   private String foreColorString;

   /**
    * 对齐和字体
    */
   private AlignAndFontPojo alignAndFontPojo;

    public String getShowNameString() {
        return showNameString;
    }

    public RowPojo setShowNameString(String showNameString) {
        this.showNameString = showNameString;
        return this;
    }

    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public RowPojo setBackgroundColorString(String backgroundColorString) {
        this.backgroundColorString = backgroundColorString;
        return this;
    }

    public String getForeColorString() {
        return foreColorString;
    }

    public RowPojo setForeColorString(String foreColorString) {
        this.foreColorString = foreColorString;
        return this;
    }

    public AlignAndFontPojo getAlignAndFontPojo() {
        return alignAndFontPojo;
    }

    public RowPojo setAlignAndFontPojo(AlignAndFontPojo alignAndFontPojo) {
        this.alignAndFontPojo = alignAndFontPojo;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps equals symmetric and stops a subclass instance from ever
        // equalling a RowPojo.
        if (o == null || getClass() != o.getClass()) return false;
        RowPojo rowPojo = (RowPojo) o;
        // Objects.equals lets unset (null) fields match each other, so two fresh RowPojo instances
        // are equal.
        return Objects.equals(showNameString, rowPojo.showNameString)
                && Objects.equals(backgroundColorString, rowPojo.backgroundColorString)
                && Objects.equals(foreColorString, rowPojo.foreColorString)
                && Objects.equals(alignAndFontPojo, rowPojo.alignAndFontPojo);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal rows hash alike.
        return Objects.hash(showNameString, backgroundColorString, foreColorString, alignAndFontPojo);
    }
}
