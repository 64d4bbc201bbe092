// Stand-in for the platform's plain property of a dynamic entity type: a name, an alias (the
// column) and a default value. The ORM stand-in gives each column of an entity's table one such property.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private boolean dbIgnore;
    private Object defValue;

    public DynamicProperty() {
    }

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The field's default value as the metadata holds it (the column default's text). */
    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
