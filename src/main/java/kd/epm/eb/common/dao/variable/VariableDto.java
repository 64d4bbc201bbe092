/*
 * Serializable variable described by its number and the id of its dimension; both are null until
 * set.
 */
package kd.epm.eb.common.dao.variable;

import java.io.Serializable;

/**
 * 报表变量：业务模型下的一个维度变量
 */
public class VariableDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private Long dimensionId;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }
}
