// Stand-in for the platform's base-data (reference) property: the referenced entity, its type and
// the long property that holds the referenced id ("x_id").
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType complexType;

    private String baseEntityId;

    private LongProp refIdProp;

    private String refIdPropName;

    public BasedataProp() {
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public LongProp getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(LongProp refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
