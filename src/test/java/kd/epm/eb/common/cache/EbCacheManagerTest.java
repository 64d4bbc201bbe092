/*
 * Tests EbCacheManager in two parts. Named Guava loading caches are created once per name.
 * broadcastCache delivers reload events to a consumer thread that refreshes caller services and
 * model data. For a "rule" event the manager calls the registered RuleCacheService once per
 * business model id. For "memberChange" it rebuilds the model cache and the dimension relation
 * graph after the dimension and cube versions are raised in the database, and a log handler
 * records which thread builds the graph.
 */
package kd.epm.eb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelGraph;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelGraphNode;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelationCache;
import kd.epm.eb.common.dimension.dimensionrelation.TestRelation;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.eventbus.event.CacheReloadEvent;
import kd.epm.eb.common.utils.CubeUtils;

class EbCacheManagerTest {

    /** A caller's rule cache service, reached by name through the dispatcher. */
    public static class RuleCacheService {
        /**
         * A thread-safe list, since calls arrive on the broadcast consumer thread while the test
         * thread reads them.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void listRuleFromLocalCache(Long bizModelId) {
            // Each entry records the business model id, the account id of the request context seen
            // inside the call, and the calling thread's name.
            calls.add(bizModelId + "@" + RequestContext.get().getAccountId() + "@" + Thread.currentThread().getName());
        }
    }

    @Test
    void createsEachNamedCacheOnce() {
        LoadingCache<String, Integer> cache = EbCacheManager.getInstance().createCache("lengthCache",
                CacheBuilder.newBuilder().maximumSize(10), new CacheLoader<String, Integer>() {
                    @Override
                    public Integer load(String key) {
                        return key.length();
                    }
                });
        assertEquals(5, cache.getUnchecked("abcde"));
        // Reusing the name is refused even with a different builder and loader.
        assertThrows(IllegalArgumentException.class, () -> EbCacheManager.getInstance().createCache("lengthCache",
                CacheBuilder.newBuilder(), CacheLoader.from(k -> k)));
    }

    @Test
    void broadcastReloadsRulesAndMemberCaches() {
        RuleCacheService rules = new RuleCacheService();
        DispatchServiceHelper.registerBizService("epm", "eb", "RuleCacheService", rules);
        CacheReloadEvent.CacheReloadPayload payload = new CacheReloadEvent.CacheReloadPayload();
        payload.setBizModelIds(Arrays.asList(81L, 82L));
        TestModel m = TestModel.sample();
        EbCacheManager.getInstance().broadcastCache(new CacheReloadEvent("rule", payload));
        String account = RequestContext.get().getAccountId();
        // Both ids are handled in payload order on the consumer thread, and the caller's account
        // id is visible there.
        assertEquals(Arrays.asList("81@" + account + "@mq-broadcast-consumer", "82@" + account + "@mq-broadcast-consumer"), rules.calls);

        TestRelation r = new TestRelation(m.modelId, true, m.dims.get("Entity"), 0L, m.dims.get("Account"), 0L);
        // The relation takes E1 with its whole detail range on the Entity side and A11 on its own
        // on the Account side.
        r.row(1001L, 1003L, new long[]{m.id("Entity.E1"), RangeEnum.ALL_DETAIL.getIndex(), 0L},
                new long[]{m.id("Account.A11"), RangeEnum.ONLY.getIndex(), 0L});
        // The graph held before the change, kept to show that it is replaced rather than reused.
        DimRelGraph before = DimRelationCache.getDimRelationGraph(m.modelId, r.id);
        // E13 is added under E1: the dimension and the model get new versions, then all nodes are told.
        m.members("Entity", "E13", "E1");
        DB.execute(BgBaseConstant.epm, "update t_eb_dimension set fversion = fversion + 1 where fid = ?", new Object[]{m.dims.get("Entity")});
        CubeUtils.updateCubeVersion(m.modelId);
        payload = new CacheReloadEvent.CacheReloadPayload();
        payload.setModelId(m.modelId);
        EbCacheManager.getInstance().broadcastCache(new CacheReloadEvent("memberChange", payload));

        // Drops this thread's cached model so the next lookup must read the database again.
        ModelCacheContext.remove();
        IModelCacheHelper model = ModelCacheContext.getOrCreate(m.modelId);
        // The model row starts at version 1, so one cube version bump gives 2.
        assertEquals(2L, model.getModelobj().getVersion());
        assertNotNull(model.getMember("Entity", 0L, "E13"));
        DimRelGraph after = DimRelationCache.getDimRelationGraph(m.modelId, r.id);
        assertNotSame(before, after);
        // E13 is a new detail under E1, so the rebuilt graph links it to A11.
        List<String> linked = after.getRelNodes(new DimRelGraphNode("Entity", m.id("Entity.E13"), "E13"), "Account",
                Collections.emptyList()).stream().map(DimRelGraphNode::getMemNum).collect(Collectors.toList());
        assertEquals(Collections.singletonList("A11"), linked);
        // The graph keeps the dimension versions it was built from, and the Entity bump changes
        // them.
        assertNotEquals(before.getDimVerMap(), after.getDimVerMap());

        // a second change: the consumer thread reads the model again and rebuilds the graph itself, not what it kept from the first message
        m.members("Entity", "E14", "E1");
        DB.execute(BgBaseConstant.epm, "update t_eb_dimension set fversion = fversion + 1 where fid = ?", new Object[]{m.dims.get("Entity")});
        CubeUtils.updateCubeVersion(m.modelId);
        List<String> graphsBuilt = new CopyOnWriteArrayList<>();
        // Records, for each graph build that DimRelationCache logs, the name of the thread that
        // did it.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getMessage().startsWith("init dimension relation graph cache, key")) {
                    graphsBuilt.add(Thread.currentThread().getName());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger(DimRelationCache.class.getName()).addHandler(handler);
        try {
            EbCacheManager.getInstance().broadcastCache(new CacheReloadEvent("memberChange", payload));
        } finally {
            // Removed in finally so the handler does not outlive this broadcast, even when it
            // fails.
            Logger.getLogger(DimRelationCache.class.getName()).removeHandler(handler);
        }
        // Reads the model kept in ModelCacheContext.models under the key getAcctId gives, without
        // loading it if absent.
        Model shared = ModelCacheContext.models.getIfPresent(ModelCacheContext.getAcctId(m.modelId));
        assertEquals(3L, shared.getVersion());
        assertNotNull(new ModelCacheHelper(shared).getMember("Entity", 0L, "E14"));
        // Exactly one graph is built, and on the consumer thread.
        assertEquals(Collections.singletonList("mq-broadcast-consumer"), graphsBuilt);
    }
}
