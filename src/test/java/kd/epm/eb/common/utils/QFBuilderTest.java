/*
 * Checks how the filter builder joins, merges, replaces and removes filters by running each result
 * against stored operation-log rows. Setup saves five rows of one model once for the class, with
 * bizid 1 to 5, status A on odd ids and B on even. Every query starts from the model filter, so
 * the expected sets come only from these rows; bizIds runs a builder's filter array and returns
 * the sorted bizid values that match.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class QFBuilderTest {

    private static final String LOG = "eb_operationlog";
    private static final long MODEL = 5_100_001L;

    @BeforeAll
    static void store() {
        // 5 log rows of one model: bizid 1..5, status alternating "A"/"B"
        List<DynamicObject> rows = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LOG);
            // Fixed ids, from 5100010 for i = 1 to 5100050 for i = 5.
            row.set("id", 5_100_000L + i * 10);
            row.set("model", MODEL);
            row.set("bizid", (long) i);
            // Status A goes to bizid 1, 3 and 5, and B to 2 and 4.
            row.set("status", i % 2 == 1 ? "A" : "B");
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    private static Set<Long> bizIds(QFBuilder builder) {
        Set<Long> ids = new TreeSet<>();
        // Querying through toArray runs the filters in the form the builder hands to callers.
        for (DynamicObject row : QueryServiceHelper.query(LOG, "id, bizid", builder.toArray())) {
            ids.add(row.getLong("bizid"));
        }
        return ids;
    }

    @Test
    void filtersBuiltAndMergedSelectRows() {
        QFBuilder builder = new QFBuilder("model", "=", MODEL).and("status", "=", "A");
        assertEquals(new TreeSet<>(Arrays.asList(1L, 3L, 5L)), bizIds(builder));

        // or() attaches to the last filter: model AND (status = A OR bizid = 2)
        builder.or("bizid", "=", 2L);
        // bizid 2 has status B, so it comes in only through the OR branch on the status filter.
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L, 3L, 5L)), bizIds(builder));

        // two "in" filters on the same field are narrowed to their intersection
        QFBuilder in = new QFBuilder("model", "=", MODEL);
        in.add(new QFilter("bizid", "in", new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L))));
        // {1,2,3,4} intersected with {2,4,5} gives {2,4}, and a set and a list value merge alike;
        // the second filter folds into the first, so model and bizid remain the only two.
        in.retainOrAdd(new QFilter("bizid", "in", new ArrayList<>(Arrays.asList(2L, 4L, 5L))));
        assertEquals(2, in.getFilters().size());
        assertEquals(new TreeSet<>(Arrays.asList(2L, 4L)), bizIds(in));

        // replaceAndAdd overwrites operator and value; remove drops a field's filters
        in.replaceAndAdd(new QFilter("bizid", ">=", 4L));
        // The bizid filter becomes bizid >= 4, matching 4 and 5.
        assertEquals(new TreeSet<>(Arrays.asList(4L, 5L)), bizIds(in));
        // Field names match without regard to case, so BIZID removes the bizid filter and all five
        // rows of the model match.
        in.remove("BIZID");
        assertEquals(5, bizIds(in).size());

        // toFilter ANDs copies; the stored filters are left as they were
        QFilter merged = new QFBuilder("model", "=", MODEL).and("bizid", "<", 3L).toFilter();
        // model AND bizid < 3 matches bizid 1 and 2.
        assertEquals(2, QueryServiceHelper.query(LOG, "id", merged.toArray()).size());
        // An empty builder gives null, not a filter that matches everything.
        assertNull(new QFBuilder().toFilter());
    }

    @Test
    void retainOrAddSplitsAndNestsAndKeepsOrNests() {
        QFBuilder builder = new QFBuilder("model", "=", MODEL);
        builder.add(new QFilter("bizid", "in", new HashSet<>(Arrays.asList(1L, 2L, 3L))));
        // an AND-nested filter is merged piece by piece
        builder.retainOrAdd(new QFilter("bizid", "in", new HashSet<>(Arrays.asList(2L, 3L, 4L)))
                .and(new QFilter("status", "=", "B")));
        // The bizid part narrows {1,2,3} to {2,3}, and the status part becomes a third filter; of
        // 2 and 3, only 2 has status B.
        assertEquals(3, builder.getFilters().size());
        assertEquals(new TreeSet<>(Arrays.asList(2L)), bizIds(builder));
        // a filter with an OR nest is appended whole
        builder.retainOrAdd(new QFilter("bizid", "in", new HashSet<>(Arrays.asList(9L)))
                .or(new QFilter("bizid", "=", 2L)));
        // Added whole, the OR filter is a fourth condition; its branch bizid = 2 matches, so the
        // result stays {2}.
        assertEquals(4, builder.getFilters().size());
        assertEquals(new TreeSet<>(Arrays.asList(2L)), bizIds(builder));
    }
}
