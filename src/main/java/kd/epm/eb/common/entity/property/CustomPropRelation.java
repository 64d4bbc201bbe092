/*
 * Serializable record that links one dimension member id to one property value id, with its own
 * row id.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 成员与属性值的关联(t_eb_memberpropertyvalue)
 */
public class CustomPropRelation implements Serializable {

    private static final long serialVersionUID = -3312804977415200846L;

    /**
     * The row id has a setter but no getter in this class, so it can be assigned but not read back
     * here.
     */
    private Long id;
    private Long memberId;
    private Long propValueId;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getPropValueId() {
        return propValueId;
    }

    public void setPropValueId(Long propValueId) {
        this.propValueId = propValueId;
    }
}
