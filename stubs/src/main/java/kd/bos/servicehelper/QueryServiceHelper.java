// Stand-in for the platform's entity query service: flat rows (DynamicObject per row, keyed by the
// select items, references as ids, one row per entry row when an entry field is selected) read
// from the embedded H2 database through kd.bos.orm.impl.OrmEngine.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.impl.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.impl.OrmEngine;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return toCollection(entityName, OrmEngine.query(entityName, selectFields, filters, orderBy, top, 0));
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !OrmEngine.queryIds(entityName, filters, null, 1).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new ListDataSet(OrmEngine.query(entityName, selectFields, filters, orderBy, -1, 0));
    }

    /** Rows as data objects of a row type whose properties are the select items. */
    public static DynamicObjectCollection toCollection(String entityName, List<Map<String, Object>> rows) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        if (!rows.isEmpty()) {
            for (String key : rows.get(0).keySet()) {
                type.addProperty(new DynamicProperty(key));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Map<String, Object> row : rows) {
            DynamicObject obj = new DynamicObject(type);
            obj.values().putAll(row);
            result.add(obj);
        }
        return result;
    }
}
