// Stand-in for the platform's entry (collection) property: its rows have the item type kept in the
// public field _collectionItemPropertyType, as on the platform.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public DynamicObjectType _collectionItemPropertyType;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name);
        this._collectionItemPropertyType = itemType;
    }
}
