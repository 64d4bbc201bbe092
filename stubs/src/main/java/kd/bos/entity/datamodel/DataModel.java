// Stand-in for the platform's form data model: the field values of one form, by field key, for a
// form whose entity type is given. Setting a base-data field with an id reads the referenced
// record (through the ORM stand-in), so getValue returns it as a data object, as on the platform.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {

    private final DynamicObjectType entityType;

    private final Map<String, Object> values = new HashMap<>();

    public DataModel(DynamicObjectType entityType) {
        this.entityType = entityType;
    }

    @Override
    public void setValue(String key, Object value) {
        IDataEntityProperty prop = entityType.getProperty(key);
        if (prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) prop).getBaseEntityId());
        }
        values.put(key.toLowerCase(), value);
    }

    @Override
    public Object getValue(String key) {
        return values.get(key.toLowerCase());
    }
}
