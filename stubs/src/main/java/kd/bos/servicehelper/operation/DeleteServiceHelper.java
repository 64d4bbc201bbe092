// Stand-in for the platform's delete service: deletes matching objects (and their entry rows)
// from the embedded H2 database; returns how many.
package kd.bos.servicehelper.operation;

import kd.bos.orm.impl.OrmEngine;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return OrmEngine.delete(entityName, filters);
    }
}
