/*
 * Serializable holder of one dimension member referenced by a formula: its dimension number, its
 * member id and number, and the chosen view id. Every field is null until it is set.
 */
package kd.epm.eb.common.dao.formula;

import java.io.Serializable;

/**
 * 公式中引用的一个维度成员：维度编码、成员 id/编码及所选视图
 */
public class DimMemberPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;
    private Long id;
    private String number;
    private Long viewId;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
}
