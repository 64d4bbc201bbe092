// Stand-in for the platform's main entity type (the type of a bill or base-data record): a dynamic
// entity type with typed properties and, for a type nested in another, its parent type.
// kd.bos.entity.EntityMetadataCache builds one per entity from the schema.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType parent;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The type this one is nested in; null for a main entity. */
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }
}
