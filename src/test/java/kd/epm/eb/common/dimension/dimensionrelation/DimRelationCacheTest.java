/*
 * Tests DimRelationCache, which loads a dimension relation and builds a DimRelGraph from it. The
 * relation holds dimension slots and member rows, written by TestRelation. The graph answers which
 * members of one dimension relate to a member of another, and over which period pairs. Rows at a
 * detail range expand to leaf members, and a property-value row expands to the members that hold
 * that value inside the slot's view. Relations and graphs are cached per model and relation id and
 * are rebuilt after the stored version goes up.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.PropRangeEnum;
import kd.epm.eb.common.enums.RangeEnum;

class DimRelationCacheTest {

    /**
     * Range codes as they are stored in row cells; the tests show that ONLY relates the member
     * itself and ALL_DETAIL relates its leaves but not the member.
     */
    static final long ONLY = RangeEnum.ONLY.getIndex();
    static final long DETAIL = RangeEnum.ALL_DETAIL.getIndex();

    /**
     * Builds a graph node from a dimension number and a member number, taking the id from the
     * sample model under the key "dim.number".
     */
    static DimRelGraphNode node(TestModel m, String dim, String number) {
        return new DimRelGraphNode(dim, m.id(dim + "." + number), number);
    }

    /**
     * Lists the nodes related to from in dimension dim, each as member number plus period list,
     * sorted so graph order doesn't matter; selected carries members of further slots.
     */
    static List<String> rel(DimRelGraph graph, DimRelGraphNode from, String dim, DimRelGraphNode... selected) {
        return graph.getRelNodes(from, dim, Arrays.asList(selected)).stream()
                .map(n -> n.getMemNum() + n.getPeriodList()).sorted().collect(Collectors.toList());
    }

    /** Entity (dim1) - Account (dim2): E1's leaves with A11, E11 again later, E21 with A2. */
    static TestRelation entityAccount(TestModel m) {
        // Two slots, neither restricted by a property (0L). The rows give A11 the periods
        // 1001..1003 through E1 and 1005..1006 through E11, and give A2 the periods 1001..1012
        // through E21.
        TestRelation r = new TestRelation(m.modelId, true, m.dims.get("Entity"), 0L, m.dims.get("Account"), 0L);
        r.row(1001L, 1003L, new long[]{m.id("Entity.E1"), DETAIL, 0L}, new long[]{m.id("Account.A11"), ONLY, 0L});
        r.row(1005L, 1006L, new long[]{m.id("Entity.E11"), ONLY, 0L}, new long[]{m.id("Account.A11"), 0L, 0L});
        r.row(1001L, 1012L, new long[]{m.id("Entity.E21"), ONLY, 0L}, new long[]{m.id("Account.A2"), ONLY, 0L});
        return r;
    }

    @Test
    void buildsRelationAndMemberGraphWithPeriods() {
        TestModel m = TestModel.sample();
        TestRelation r = entityAccount(m);

        DimRelation relation = DimRelationCache.getDimRelation(m.modelId, r.id);
        // getDimMap is keyed by the slot names dim1 and dim2 in slot order, while getDimRelMap is
        // keyed by dimension number.
        assertEquals(Arrays.asList("dim1", "dim2"), Arrays.asList(relation.getDimMap().keySet().toArray()));
        assertEquals(Arrays.asList("Entity", "Account"), Arrays.asList(relation.getDimRelMap().keySet().toArray()));
        // A second call returns the same instance, so the relation is cached.
        assertSame(relation, DimRelationCache.getDimRelation(m.modelId, r.id));

        DimRelGraph graph = DimRelationCache.getDimRelationGraph(m.modelId, r.id);
        // E11 gets both period pairs under one A11 node: (1001,1003) from E1's detail row and
        // (1005,1006) from its own row.
        assertEquals(Arrays.asList("A11[(1001,1003), (1005,1006)]"), rel(graph, node(m, "Entity", "E11"), "Account"));
        assertEquals(Arrays.asList("A11[(1001,1003)]"), rel(graph, node(m, "Entity", "E12"), "Account"));
        // E1 itself relates to nothing, because its detail row covers only its leaves.
        assertEquals(Collections.emptyList(), rel(graph, node(m, "Entity", "E1"), "Account"));
        // The reverse lookup from A11 lists each related entity with its own periods.
        assertEquals(Arrays.asList("E11[(1001,1003), (1005,1006)]", "E12[(1001,1003)]"), rel(graph, node(m, "Account", "A11"), "Entity"));
        assertEquals(Arrays.asList("A2[(1001,1012)]"), rel(graph, node(m, "Entity", "E21"), "Account"));
    }

    @Test
    void propertyDimensionCombinationsAndReloadOnVersionChange() {
        TestModel m = TestModel.sample();
        long region = m.ids.get("Region");
        // Reads the id of the North value of Region by property id and number; 0L if no row
        // matches.
        long north = DB.query(BgBaseConstant.epm, "select fid from t_eb_custompropertyvalue where fproperty = ? and fnumber = 'North'",
                new Object[]{region}, rs -> rs.next() ? rs.getLong(1) : 0L);
        // Entity through Region, limited to view EV1 (E2 > E11, E21): North there is E11 only.
        TestRelation r = new TestRelation(m.modelId, true, m.dims.get("Entity"), region, m.dims.get("Account"), 0L,
                m.dims.get("AuditTrail"), 0L).views(1, String.valueOf(m.ids.get("EV1")));
        // The first cell holds a property-value id with PROP_DETAIL range instead of a member id,
        // so the Entity side expands through North within view EV1.
        r.row(1001L, 1002L, new long[]{north, PropRangeEnum.PROP_DETAIL.getValue(), 0L},
                new long[]{m.id("Account.A2"), ONLY, 0L}, new long[]{m.id("AuditTrail.EntityInput"), ONLY, 0L});
        DimRelGraph graph = DimRelationCache.getDimRelationGraph(m.modelId, r.id);
        DimRelGraphNode e11 = node(m, "Entity", "E11");
        // With three dimensions a link holds only together with the third member.
        assertEquals(Collections.emptyList(), rel(graph, e11, "Account"));
        // With the AuditTrail member selected, E11 reaches A2 for the row's single period pair
        // (1001,1002).
        assertEquals(Arrays.asList("A2[(1001,1002)]"), rel(graph, e11, "Account", node(m, "AuditTrail", "EntityInput")));
        // The same query from E12 is empty, so the property row reaches only members inside the
        // slot's view.
        assertEquals(Collections.emptyList(), rel(graph, node(m, "Entity", "E12"), "Account", node(m, "AuditTrail", "EntityInput")));

        // A deleted member: the next load after a version change drops its rows and bumps the version again.
        DB.execute(BgBaseConstant.epm, "delete from t_eb_member where fid = ?", new Object[]{m.id("Account.A2")});
        // The stored version goes from 1 to 2; the 3 expected after the reload shows that loading
        // with A2's rows gone raised it once more.
        r.bumpVersion();
        DimRelationCache.removeThreadLocal();
        DimRelation relation = DimRelationCache.getDimRelation(m.modelId, r.id);
        assertEquals(3L, relation.getVersion());
        DimRelGraph reloaded = DimRelationCache.getDimRelationGraph(m.modelId, r.id);
        // A new graph instance is built for the new version, and with A2 gone E11 has no Account
        // link left.
        assertNotSame(graph, reloaded);
        assertEquals(3L, reloaded.getVersion());
        assertTrue(rel(reloaded, e11, "Account", node(m, "AuditTrail", "EntityInput")).isEmpty());
    }
}
