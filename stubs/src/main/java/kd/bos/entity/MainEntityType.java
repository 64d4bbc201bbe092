// Stand-in for the platform's main entity type (the type of a bill or base-data record): a dynamic
// entity type with typed properties. kd.bos.entity.EntityMetadataCache builds one per entity from
// the schema; no type made here is nested in another.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    /** The type this one is nested in: none here, so always null. */
    public DynamicObjectType getParent() {
        return null;
    }
}
