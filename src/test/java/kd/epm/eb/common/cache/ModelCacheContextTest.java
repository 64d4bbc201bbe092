/*
 * Tests that ModelCacheContext builds a model cache from the rows TestModel stores and answers
 * dimension, member, view and dataset queries from it. It then checks that a forced rebuild, and a
 * fresh lookup after another writer raised the stored version, both replace the cached model, and
 * that an unknown model id fails. queryNoCleanup is checked separately, against the model's
 * no-cleanup flag.
 */
package kd.epm.eb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CubeUtils;

class ModelCacheContextTest {

    private static List<String> numbers(List<? extends BaseCache> list) {
        return list.stream().map(BaseCache::getNumber).collect(Collectors.toList());
    }

    @Test
    void buildsTheStoredModelAndRebuildsOnVersionChange() {
        TestModel m = TestModel.sample();
        long view = m.ids.get("EV1");
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(m.modelId);
        assertEquals(1L, cache.getModelobj().getVersion());
        assertEquals(1L, ModelCacheContext.getCubeVersion(m.modelId));
        // Dimensions come back in creation order, which is their fdseq order in TestModel.
        assertEquals(Arrays.asList("Entity", "Account", "AuditTrail"), numbers(cache.getDimensionList()));
        assertEquals(Arrays.asList("Entity", "Account"), Arrays.asList(cache.getDimensionNums(m.ids.get("DS2"))));
        // An unknown dimension id gives null instead of an error.
        assertNull(cache.getDimension(-1L));

        Member e11 = cache.getMember("Entity", 0L, "E11");
        assertEquals("Entity!E1!E11", e11.getLongNumber());
        // Levels count from 1 at the root, so E11 under E1 under Entity is level 3.
        assertEquals(3, e11.getLevel());
        assertEquals("E1", cache.getParent(0L, e11).getNumber());
        // View 0 gives the dimension's own tree, while in view EV1 E11 hangs under E2.
        assertEquals("E2", cache.getParent(view, e11).getNumber());
        assertEquals(Arrays.asList("Entity", "E2"), numbers(cache.getParents(view, e11, false)));
        assertEquals(Arrays.asList("E12"), numbers(cache.getBrother(0L, e11, false)));
        assertEquals(Arrays.asList("Entity", "E2", "E11", "E21"), numbers(cache.getMembers(view, "Entity")));
        assertEquals("E11", cache.getMemberByAnyView(m.bizModelId, "Entity", "E11").getNumber());
        // E12 is not in EV1, the view recorded for Entity in this business model, so it is not
        // found.
        assertNull(cache.getMemberByAnyView(m.bizModelId, "Entity", "E12"));
        assertEquals("E2", cache.getMemberOffsetByLevel("Entity", null, "E11", 1, 2).getNumber());
        assertEquals(m.ids.get("DS1"), cache.getMember("Account", 0L, m.id("Account.A2")).getDatasetId());
        Dimension entity = cache.getDimension("Entity");
        assertEquals(Arrays.asList("E11", "E21"), entity.getView(view).getLeaf(java.util.Collections.singleton("E2")).stream().collect(Collectors.toList()));
        // the thread keeps its instance
        assertSame(cache.getModelobj(), ModelCacheContext.getOrCreate(m.modelId).getModelobj());

        // a forced rebuild raises the version and reads the new rows
        m.members("Entity", "E3", "Entity");
        // Passing true forces the rebuild; the version rises from 1 to 2 and E3, added just
        // before, is read.
        IModelCacheHelper rebuilt = ModelCacheContext.getOrCreate(m.modelId, true);
        assertEquals(2L, rebuilt.getModelobj().getVersion());
        assertNotNull(rebuilt.getMember("Entity", 0L, "E3"));

        // another writer's version: a new thread-map lookup sees the difference and rebuilds
        m.members("Entity", "E4", "Entity");
        DB.execute(BgBaseConstant.epm, "update t_eb_model set fversion = 5 where fid = ?", new Object[]{m.modelId});
        // The stored row and the cube's version number are both set to 5, a version this thread's
        // cache has not seen.
        CubeUtils.updateModelVersionNoByVersion(m.modelId, 5L);
        // Without clearing the thread's instance the kept model would be returned, as the
        // assertSame above shows.
        ModelCacheContext.remove();
        IModelCacheHelper checked = ModelCacheContext.getOrCreate(m.modelId);
        assertEquals(5L, checked.getModelobj().getVersion());
        assertNotNull(checked.getMember("Entity", 0L, "E4"));

        // No model row has id -7, so the lookup throws.
        assertThrows(RuntimeException.class, () -> ModelCacheContext.getOrCreate(-7L));
    }

    @Test
    void queryNoCleanupListsFlaggedModels() {
        TestModel m = new TestModel("NC");
        DB.execute(BgBaseConstant.epm, "update t_eb_model set fnocleanup = true where fid = ?", new Object[]{m.modelId});
        // The result holds account ids, so the model id is mapped with getAcctId before the check.
        assertTrue(ModelCacheContext.queryNoCleanup().contains(ModelCacheContext.getAcctId(m.modelId)));
    }
}
