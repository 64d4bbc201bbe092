/*
 * Serializable description of one template style scheme: id, name, number, default flag, and
 * separate row, column and cell style objects. Each setter stores its value and returns this, so a
 * scheme is built by chaining calls. Nothing is validated or derived here.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * @Description 模板样式方案：行、列、单元格样式；名称是序列化后Base64编码的多语言文本
 */
public class TemplateStylePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so a scheme without an id carries null rather than 0.
     */
    private Long idLong;

    /**
     * 名称（ILocaleString序列化后的Base64）
     */
    private String nameString;

    private String numberString;

    /**
     * 是否体系默认样式
     */
    private Boolean defaultBoolean;

    /**
     * Row, column and cell styles are three separate objects, and any of them stays null until its
     * setter is called.
     */
    private RowPojo rowPojo;

    private ColumnPojo columnPojo;

    private CellPojo cellPojo;

    public Long getIdLong() {
        return idLong;
    }

    public TemplateStylePojo setIdLong(Long idLong) {
        this.idLong = idLong;
        return this;
    }

    public String getNameString() {
        return nameString;
    }

    public TemplateStylePojo setNameString(String nameString) {
        this.nameString = nameString;
        return this;
    }

    public String getNumberString() {
        return numberString;
    }

    public TemplateStylePojo setNumberString(String numberString) {
        this.numberString = numberString;
        return this;
    }

    public Boolean getDefaultBoolean() {
        return defaultBoolean;
    }

    /**
     * The flag is a Boolean and may be null, so a caller must not unbox it without a check.
     */
    public TemplateStylePojo setDefaultBoolean(Boolean defaultBoolean) {
        this.defaultBoolean = defaultBoolean;
        return this;
    }

    public RowPojo getRowPojo() {
        return rowPojo;
    }

    public TemplateStylePojo setRowPojo(RowPojo rowPojo) {
        this.rowPojo = rowPojo;
        return this;
    }

    public ColumnPojo getColumnPojo() {
        return columnPojo;
    }

    public TemplateStylePojo setColumnPojo(ColumnPojo columnPojo) {
        this.columnPojo = columnPojo;
        return this;
    }

    public CellPojo getCellPojo() {
        return cellPojo;
    }

    public TemplateStylePojo setCellPojo(CellPojo cellPojo) {
        this.cellPojo = cellPojo;
        return this;
    }
}
