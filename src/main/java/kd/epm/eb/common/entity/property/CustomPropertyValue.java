/*
 * Serializable bean for one value of a custom property. It holds the value's id, number, name,
 * display sequence, owning property, a global order and a long number.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 自定义属性值(eb_custompropertyvalue)，长编码为 属性编码!值编码
 */
public class CustomPropertyValue implements Serializable {

    private static final long serialVersionUID = 6409157342671893127L;

    private Long id;
    private String number;
    private String name;
    private Integer dseq;
    /**
     * Owning property, held as the object passed to the setter.
     */
    private CustomProperty prop;
    /**
     * Primitive int, so a global order that was never set reads as 0 rather than null.
     */
    private int globalOrder;
    /**
     * Long number; per the class comment it is the property number, then '!', then the value
     * number. It is set from outside and not derived in this class.
     */
    private String longNumber;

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

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }

    public CustomProperty getProp() {
        return prop;
    }

    public void setProp(CustomProperty prop) {
        this.prop = prop;
    }

    public int getGlobalOrder() {
        return globalOrder;
    }

    public void setGlobalOrder(int globalOrder) {
        this.globalOrder = globalOrder;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }
}
