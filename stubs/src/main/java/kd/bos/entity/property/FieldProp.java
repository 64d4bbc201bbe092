// Stand-in for the platform's field property of an entity type: a named property with a display
// name. The typed properties below (text, date, boolean, combo, long) only differ by class.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    private LocaleString displayName;

    public FieldProp() {
    }

    public FieldProp(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
