// Stand-in for the platform's save service: inserts or updates objects (with their entries) in
// the embedded H2 database; a new object gets an id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.OrmEngine;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        OrmEngine.save(dataEntities);
        return dataEntities;
    }

    public static void update(DynamicObject... dataEntities) {
        OrmEngine.save(dataEntities);
    }
}
