/*
 * Tests RangeServiceHelper's member and property ranges against the sample model. Member ranges
 * cover each RangeEnum kind from the Entity root, a range inside a view, ranges narrowed by a
 * RangeConfig and an unknown member. The test also shows that ranges stay cached until the model
 * or the dimension version changes. Property ranges and their detail rows follow the same view and
 * config rules.
 */
package kd.epm.eb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.epm.eb.common.cache.AbstractCacheService.RangeConfig;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.model.PropMember;
import kd.epm.eb.common.utils.CubeUtils;

class RangeServiceHelperTest {

    private static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    @Test
    void memberRangeOfEachKindWithFiltersAndCache() {
        TestModel m = TestModel.sample();
        long ent = m.dims.get("Entity");
        long acc = m.dims.get("Account");
        // Expected sets for the Entity tree (Entity > E1 > E11, E12 and Entity > E2 > E21); the
        // enum name is the assertion message, so a failure names the kind that broke.
        Object[][] expected = {
                {RangeEnum.ONLY, set("Entity")},
                {RangeEnum.DIRECTSUB, set("Entity", "E1", "E2")},
                {RangeEnum.DIRECTSUB_EXCLUDE, set("E1", "E2")},
                {RangeEnum.ALL, set("Entity", "E1", "E11", "E12", "E2", "E21")},
                {RangeEnum.ALL_EXCLUDE, set("E1", "E11", "E12", "E2", "E21")},
                {RangeEnum.ALL_DETAIL, set("E11", "E12", "E21")},
                {RangeEnum.ALL_NOT_DETAIL, set("Entity", "E1", "E2")}};
        for (Object[] e : expected) {
            assertEquals(e[1], RangeServiceHelper.getMemberRange(m.modelId, ent, 0L, "Entity", ((RangeEnum) e[0]).getIndex()), e[0].toString());
        }
        int all = RangeEnum.ALL.getIndex();
        // Within view EV1, E2's full range is E2 with E11 and E21, as the view's tree places them.
        assertEquals(set("E2", "E11", "E21"), RangeServiceHelper.getMemberRange(m.modelId, ent, m.ids.get("EV1"), "E2", all));
        // With this config the full range of the root keeps only the leaves.
        assertEquals(set("E11", "E12", "E21"), RangeServiceHelper.getMemberRange(m.modelId, ent, 0L, "Entity", all, RangeConfig.of("0.1.0")));
        // With DS1's id in the config only the Account members stored in DS1 remain, and with
        // DS2's only A12.
        assertEquals(set("A11", "A2"), RangeServiceHelper.getMemberRange(m.modelId, acc, 0L, "Account", all, RangeConfig.of("1.0." + m.ids.get("DS1"))));
        assertEquals(set("A12"), RangeServiceHelper.getMemberRange(m.modelId, acc, 0L, "Account", all, RangeConfig.of("0.1." + m.ids.get("DS2"))));
        // An unknown member gives an empty set, not an error.
        assertTrue(RangeServiceHelper.getMemberRange(m.modelId, ent, 0L, "NoSuch", all).isEmpty());

        // cached until the model version changes
        m.members("Entity", "E13", "E1");
        // E13 is already stored but missing here, since nothing has raised the model version yet.
        assertEquals(set("E1", "E11", "E12"), RangeServiceHelper.getMemberRange(m.modelId, ent, 0L, "E1", all));
        // The forced rebuild raises the model version, after which the range includes E13.
        ModelCacheContext.getOrCreate(m.modelId, true);
        assertEquals(set("E1", "E11", "E12", "E13"), RangeServiceHelper.getMemberRange(m.modelId, ent, 0L, "E1", all));

        // a dimension's own version change drops its ranges, though another dimension's new key recorded the new model version
        m.members("Entity", "E14", "E1");
        DB.execute(BgBaseConstant.epm, "update t_eb_dimension set fversion = fversion + 1 where fid = ?", new Object[]{ent});
        CubeUtils.updateCubeVersion(m.modelId);
        ModelCacheContext.remove();
        // Querying Account first stores a range under the new model version before Entity is asked
        // again.
        RangeServiceHelper.getMemberRange(m.modelId, acc, 0L, "A1", all);
        // Entity's range still picks up E14 because its own dimension version changed.
        assertEquals(set("E1", "E11", "E12", "E13", "E14"), RangeServiceHelper.getMemberRange(m.modelId, ent, 0L, "E1", all));
    }

    @Test
    void propRangeAndDetail() {
        TestModel m = TestModel.sample();
        long ent = m.dims.get("Entity");
        assertEquals(set("E1", "E11", "E12"), RangeServiceHelper.getPropRange(m.modelId, ent, 0L, "Region!North"));
        assertEquals(set("E11", "E12"), RangeServiceHelper.getPropRange(m.modelId, ent, 0L, "Region!North", RangeConfig.of("0.1.0")));
        // View EV1 holds E11 but not E1 or E12, so only E11 remains.
        assertEquals(set("E11"), RangeServiceHelper.getPropRange(m.modelId, ent, m.ids.get("EV1"), "Region!North"));
        // West is not a value of Region, so the range is empty.
        assertTrue(RangeServiceHelper.getPropRange(m.modelId, ent, 0L, "Region!West").isEmpty());

        List<PropMember> detail = RangeServiceHelper.getRangeDetail(m.modelId, ent, 0L, "Region!South");
        assertEquals(1, detail.size());
        // Detail rows carry the member's id, its name (which TestModel writes as the number plus "
        // name") and its leaf state.
        assertEquals(m.id("Entity.E21"), detail.get(0).getId());
        assertEquals("E21 name", detail.get(0).getName());
        assertTrue(detail.get(0).isLeaf());
    }
}
