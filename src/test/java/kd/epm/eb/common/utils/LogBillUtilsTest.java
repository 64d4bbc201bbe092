/*
 * Runs one pass through the log bill helpers on the operation-log entity: insert one row and
 * several, read as a collection, as one object and as a paged DataSet, update, then delete by
 * filter. Every row carries one model id so each query sees only this test's rows. The steps build
 * on each other, so the counts after the update and the delete follow from the four rows inserted
 * first.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class LogBillUtilsTest {

    private static final String LOG = "eb_operationlog";
    /**
     * Model id set on every row written here; ofModel turns it into the filter array the queries
     * take.
     */
    private static final long MODEL = 5_200_001L;

    private static QFilter[] ofModel() {
        return new QFilter("model", "=", MODEL).toArray();
    }

    @Test
    void insertQueryUpdateDelete() {
        List<DynamicObject> logs = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG);
            log.set("model", MODEL);
            log.set("bizid", (long) i);
            log.set("opname", "save");
            log.set("createtime", new Date());
            logs.add(log);
        }
        LogBillUtils.insertLogs(logs);
        DynamicObject one = BusinessDataServiceHelper.newDynamicObject(LOG);
        one.set("model", MODEL);
        one.set("bizid", 4L);
        one.set("opname", "submit");
        LogBillUtils.insertLog(one);
        // insertLog puts the new id into the object passed in, and the single-row lookup below
        // uses it.
        assertTrue(one.getLong("id") != 0L);

        assertEquals(4, LogBillUtils.query(LOG, "id, bizid, opname", ofModel()).size());
        DynamicObject found = LogBillUtils.queryOne(LOG, "id, opname", new QFilter("id", "=", one.getLong("id")).toArray());
        assertEquals("submit", found.getString("opname"));

        // limit and offset page through the rows
        try (DataSet ds = LogBillUtils.queryDataSet(LOG, "bizid", ofModel(), 2, 1)) {
            // Limit 2 with offset 1 over the model's four rows leaves two; the DataSet is closed
            // by the try block.
            int n = 0;
            while (ds.hasNext()) {
                ds.next();
                n++;
            }
            assertEquals(2, n);
        }

        // Only the first object is changed and only a one-element sublist is passed, so just the
        // row with bizid 1 is updated.
        logs.get(0).set("opname", "audit");
        LogBillUtils.updateLogs(logs.subList(0, 1));
        DynamicObjectCollection audited = LogBillUtils.query(LOG, "bizid",
                new QFilter("model", "=", MODEL).and("opname", "=", "audit").toArray());
        assertEquals(1, audited.size());
        assertEquals(1L, audited.get(0).getLong("bizid"));

        // Rows with bizid 1 and 2 go, leaving bizid 3 and the submit row with bizid 4.
        LogBillUtils.delLogs(LOG, new QFilter("model", "=", MODEL).and("bizid", "<=", 2L).toArray());
        assertEquals(2, LogBillUtils.query(LOG, "id", ofModel()).size());

        // nothing found: an empty object of the log entity
        DynamicObject empty = LogBillUtils.queryOne(LOG, "id", new QFilter("model", "=", -MODEL).toArray());
        // With no row found the object has id 0 and no opname, yet it still reports the log entity
        // as its type.
        assertFalse(empty.getLong("id") != 0L);
        assertNull(empty.getString("opname"));
        assertEquals(LOG, empty.getDataEntityType().getName());
    }
}
