package kd.epm.eb.common.dao.variable;

import java.io.Serializable;

/**
 * 报表变量：业务模型下的一个维度变量
 */
public class VariableDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    private Long dimensionId;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }
}
