// Stand-in for the platform's business-object service: new objects of an entity, and whole
// objects loaded from the embedded H2 database (all fields; references read as objects on use;
// entries as row collections) through kd.bos.orm.impl.OrmEngine. "FromCache" reads the database.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.EntityMeta;
import kd.bos.orm.impl.OrmEngine;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMeta.require(entityName).type());
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> list = OrmEngine.loadByIds(entityName, List.of(pk));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * selectProperties is ignored in this stub and in the load overloads below, so every field of
     * the entity is loaded, whereas the platform loads only the properties listed there.
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> list = OrmEngine.load(entityName, filters, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return OrmEngine.load(entityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return OrmEngine.load(entityName, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return OrmEngine.loadByIds(type.getName(), Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return byPk(OrmEngine.load(entityName, filters, null, -1));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    private static Map<Object, DynamicObject> byPk(List<DynamicObject> list) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : list) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }
}
