// Stand-in for the platform's dynamic entity type: a name (the entity, e.g. "eb_dimensionview")
// and its properties. The ORM stand-in finds table, columns and references by the name
// (kd.bos.orm.impl.EntityMeta), so any type with the entity's name serves DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private boolean dbIgnore;
    private String dbRouteKey;
    private String extendName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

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

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(IDataEntityProperty property) {
        properties.add(property);
    }

    @Override
    public String toString() {
        return name;
    }
}
