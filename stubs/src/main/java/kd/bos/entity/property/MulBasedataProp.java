// Stand-in for the platform's multi-select base-data property: a collection property whose rows
// (the item type) each reference one record of the base-data entity; selected values are shown by
// the display property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends EntryProp {
    private static final long serialVersionUID = 1L;

    private String baseEntityId;

    private String displayProp;

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
