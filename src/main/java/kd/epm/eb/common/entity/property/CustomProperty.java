/*
 * Serializable bean for one custom property defined on a dimension. It carries the property's id,
 * number, name, owning dimension id and number, version, display order and type code.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 维度自定义属性(eb_customproperty)
 */
public class CustomProperty implements Serializable {

    private static final long serialVersionUID = -1927340182395834261L;

    private Long id;
    private String number;
    private String name;
    private Long dimId;
    private String dimNumber;
    private Long version;
    /**
     * Display sequence; like name and version, it has only a setter in this class.
     */
    private Integer dseq;
    /**
     * Type code in the form PropertyEnum.getType returns, such as the code for text or for date.
     */
    private String type;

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

    public void setName(String name) {
        this.name = name;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
