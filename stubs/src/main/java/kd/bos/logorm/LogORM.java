// Stand-in for the platform's log ORM: log-entity records kept like other entities in the
// embedded H2 database (entity "e" is table "t_e"); limit -1 means no limit.
package kd.bos.logorm;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.impl.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.OrmEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class LogORM {

    public static LogORM create() {
        return new LogORM();
    }

    public void insert(List<DynamicObject> logs) {
        OrmEngine.save(logs.toArray(new DynamicObject[0]));
    }

    public void update(List<DynamicObject> logs) {
        OrmEngine.save(logs.toArray(new DynamicObject[0]));
    }

    public int delete(String entityName, QFilter[] filters) {
        return OrmEngine.delete(entityName, filters);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, int limit, int offset) {
        return QueryServiceHelper.toCollection(entityName, OrmEngine.query(entityName, selectFields, filters, null, limit, offset));
    }

    public DataSet queryDataSet(String entityName, String selectFields, QFilter[] filters, int limit, int offset) {
        return new ListDataSet(OrmEngine.query(entityName, selectFields, filters, null, limit, offset));
    }
}
