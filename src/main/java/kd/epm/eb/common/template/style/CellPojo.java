/*
 * Holds the worksheet-level cell style: background colors for input and read-only cells, a fore
 * color, an empty row or column style, and an AlignAndFontPojo for alignment and font. Each setter
 * returns the same instance, so several settings can be chained in one expression. equals and
 * hashCode both use all five fields, so two instances with the same settings are interchangeable
 * as map keys or set members.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @Description 单元格工作表级别的样式
 */
public class CellPojo implements Serializable {

    /**
     * A fixed serialVersionUID keeps deserialization of stored instances working only while it
     * stays unchanged; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 7289879570099237236L;

    /**
     * 输入单元格背景色
     */
    private String inputBackgroundColorString;

    /**
     * 只读单元格背景色
     */
    private String readOnlyBackgroundColorString;

    /**
     * 前景色
     */
    private String foreColorString;

    /**
     * 对齐和字体
     */
    private AlignAndFontPojo alignAndFontPojo;

    /**
     * 空行或空列样式
     */
    private String emptyRowColumnString;

    public String getInputBackgroundColorString() {
        return inputBackgroundColorString;
    }

    /**
     * Returns this rather than void so calls chain, e.g. new
     * CellPojo().setInputBackgroundColorString(a).setForeColorString(b) yields one object with
     * both values set.
     */
    public CellPojo setInputBackgroundColorString(String inputBackgroundColorString) {
        this.inputBackgroundColorString = inputBackgroundColorString;
        return this;
    }

    public String getReadOnlyBackgroundColorString() {
        return readOnlyBackgroundColorString;
    }

    public CellPojo setReadOnlyBackgroundColorString(String readOnlyBackgroundColorString) {
        this.readOnlyBackgroundColorString = readOnlyBackgroundColorString;
        return this;
    }

    public String getForeColorString() {
        return foreColorString;
    }

    public CellPojo setForeColorString(String foreColorString) {
        this.foreColorString = foreColorString;
        return this;
    }

    public AlignAndFontPojo getAlignAndFontPojo() {
        return alignAndFontPojo;
    }

    public CellPojo setAlignAndFontPojo(AlignAndFontPojo alignAndFontPojo) {
        this.alignAndFontPojo = alignAndFontPojo;
        return this;
    }

    public String getEmptyRowColumnString() {
        return emptyRowColumnString;
    }

    public CellPojo setEmptyRowColumnString(String emptyRowColumnString) {
        this.emptyRowColumnString = emptyRowColumnString;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means an instance of a subclass never
        // equals a plain CellPojo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        CellPojo cellPojo = (CellPojo) o;
        // Objects.equals treats two nulls as equal, so fields that were never set still match;
        // alignAndFontPojo is compared through its own equals.
        return Objects.equals(inputBackgroundColorString, cellPojo.inputBackgroundColorString)
                && Objects.equals(readOnlyBackgroundColorString, cellPojo.readOnlyBackgroundColorString)
                && Objects.equals(foreColorString, cellPojo.foreColorString)
                && Objects.equals(alignAndFontPojo, cellPojo.alignAndFontPojo)
                && Objects.equals(emptyRowColumnString, cellPojo.emptyRowColumnString);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hash codes;
        // changing a field after the object is stored in a hash-based collection changes its hash
        // and makes it hard to find again.
        return Objects.hash(inputBackgroundColorString, readOnlyBackgroundColorString, foreColorString, alignAndFontPojo, emptyRowColumnString);
    }
}
