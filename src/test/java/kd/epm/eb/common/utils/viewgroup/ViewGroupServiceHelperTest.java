/*
 * Stores one dimension's view groups and views once, then checks how ViewGroupServiceHelper
 * resolves a view through its group tree. A view in a child group counts together with its top
 * group's views. A top group's default view is recognised as default. A dimension's views are
 * gathered under their top groups only.
 */
package kd.epm.eb.common.utils.viewgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ViewGroupServiceHelperTest {

    /**
     * Fixed ids, written once before the tests; every expected set below is built from them.
     */
    private static final long DIM = 5_300_001L;
    // top groups 10 and 20, group 12 under 10; views 100 (in 10), 101 (in 12), 200 (in 20)
    private static final long G10 = 5_300_010L, G12 = 5_300_012L, G20 = 5_300_020L;
    private static final long V100 = 5_300_100L, V101 = 5_300_101L, V200 = 5_300_200L;

    @BeforeAll
    static void store() {
        // Top groups use type "1" with parent 0 and a default view, while G12 uses type "2" with
        // parent G10 and no default view (0L). All of them are saved in one call.
        SaveServiceHelper.save(new DynamicObject[]{
                group(G10, "1", 0L, V100), group(G12, "2", G10, 0L), group(G20, "1", 0L, V200),
                view(V100, G10), view(V101, G12), view(V200, G20)});
    }

    private static DynamicObject group(long id, String type, long parent, long defaultView) {
        DynamicObject g = BusinessDataServiceHelper.newDynamicObject(ViewGroupServiceHelper.EB_DIMENSIONVIEW_GROUP);
        g.set("id", id);
        g.set("dimension", DIM);
        g.set("type", type);
        g.set("parent", parent);
        g.set("defaultview", defaultView);
        return g;
    }

    private static DynamicObject view(long id, long group) {
        DynamicObject v = BusinessDataServiceHelper.newDynamicObject("eb_dimensionview");
        v.set("id", id);
        v.set("dimension", DIM);
        v.set("viewgroup", group);
        return v;
    }

    @Test
    void viewsOfOneGroupBelongTogether() {
        ViewGroupServiceHelper helper = ViewGroupServiceHelper.getInstance();
        Set<Long> g10Views = new HashSet<>(Arrays.asList(V100, V101));
        // a view in child group 12 resolves to top group 10 and its child
        assertEquals(g10Views, helper.getViewsByViewId(V101));
        assertEquals(new HashSet<>(Arrays.asList(G10, G12)), helper.getViewGroupIdByViewId(V101));
        assertEquals(G10, helper.getViewGroupByViewId(V100));
        assertEquals(g10Views, helper.getAllViewByGroupId(Arrays.asList(G10)));

        assertTrue(helper.isDefaultView(V100));
        // V101 sits in G12, whose default view is 0, and the default of top group G10 is V100.
        assertFalse(helper.isDefaultView(V101));

        assertTrue(helper.isSameGroupIdByViews(Arrays.asList(V100, V101)));
        assertFalse(helper.isSameGroupIdByViews(Arrays.asList(V100, V200)));

        // Keys are top groups only: V101 of child group G12 lands under G10, which leaves two
        // keys.
        Map<Long, Set<Long>> byTopGroup = helper.getViewGroupViewSet(DIM);
        assertEquals(2, byTopGroup.size());
        assertEquals(g10Views, byTopGroup.get(G10));
        assertEquals(new HashSet<>(Arrays.asList(V200)), byTopGroup.get(G20));
    }
}
