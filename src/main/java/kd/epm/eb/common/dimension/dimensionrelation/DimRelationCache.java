/*
 * Serves dimension relations and their expanded relation graphs, per account, model and relation,
 * through two layers. The first is a per-thread map that keeps whatever the thread first read
 * until removeThreadLocal clears it. The second is a pair of shared Guava loading caches of at
 * most 30 entries each. On every shared-cache read, the stored relation version is compared with
 * the current one; for an enabled graph, each dimension version and member-property version is
 * also compared, and any mismatch invalidates and rebuilds the entry. Building a graph reads each
 * stored member-relation row, expands every dimension cell into members through
 * getRelationMembers, and links every pair of members in each combination, up to a configurable
 * cap.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import com.google.common.base.Stopwatch;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.EbCacheManager;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimMemRelDao;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelUpdateDao;
import kd.epm.eb.common.enums.PropRangeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.param.BgParamUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public class DimRelationCache {

    public static final Log log = LogFactory.getLog(DimRelationCache.class);

    /**
     * Maximum entries each shared cache keeps; together with OVER_TIME, an entry is dropped after
     * 30 hours without being read.
     */
    public static final long MAX_SIZE = 30;
    public static final long OVER_TIME = 30;

    public static final String REL_MAX_COUNT_PARAM = "dimrelcount";
    /**
     * Combination cap used when the global parameter supplies no value: 3,000,000.
     */
    public static final int DEFAULT_REL_COUNT = 300_0000;
    /**
     * Upper bound on any configured cap, so a configured 20,000,000 becomes 10,000,000.
     */
    public static final int MAX_REL_COUNT = 1000_0000;


    /**
     * Reads the graph refresh interval in seconds; if loading the parameter throws, the error is
     * logged and 30 is kept, so the static cache setup does not fail because of this parameter.
     */
    private static int getGraphCacheTimeOut() {
        int timeOut = 30;
        try {
            timeOut = BgParamUtils.loadIntParam("RELATION_REFRESH_GRAPH_TIME_OUT", 30, 15, 300);
        } catch (Exception ex) {
            log.error(CommonServiceHelper.getStackTraceStr(ex));
        }

        return timeOut;
    }


    /**
     * Both caches are keyed accountId_modelId_relationId; the loaders split on '_' and take
     * positions 1 and 2, so an account id containing '_' would shift the parsed ids.
     */
    private static final LoadingCache<String, DimRelation> relCache;
    private static final LoadingCache<String, DimRelGraph> graphCache;


    static {
        // The relation cache has no timed refresh, so a stale relation is caught only by the
        // version check in getDimRelationFromCache.
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder()
                .maximumSize(MAX_SIZE)
                .expireAfterAccess(OVER_TIME, TimeUnit.HOURS);
        CacheLoader<String, DimRelation> loader = new CacheLoader<String, DimRelation>() {
            @Override
            public DimRelation load(String key) {
                return initDimRel(key);
            }
        };
        relCache = EbCacheManager.getInstance().createCache("relCache", builder, loader);

        // Graph entries also become due for refresh a set number of seconds after being written;
        // Guava starts the reload on the next read and keeps returning the old graph while it
        // runs.
        graphCache = CacheBuilder.newBuilder()
                .maximumSize(MAX_SIZE)
                .expireAfterAccess(OVER_TIME, TimeUnit.HOURS)
                .refreshAfterWrite(getGraphCacheTimeOut(), TimeUnit.SECONDS)
                .build(new CacheLoader<String, DimRelGraph>() {
                    public DimRelGraph load(@NotNull String key) {
                        return initGraph(key);
                    }

                    // Runs the refresh on the common thread pool. When no version has changed, it
                    // returns the old graph, which resets the write time without a rebuild, so an
                    // unchanged relation costs only version lookups per interval.
                    @Override
                    public ListenableFuture<DimRelGraph> reload(@NotNull String key, DimRelGraph oldValue) throws Exception {
                        ListeningExecutorService executor = MoreExecutors.listeningDecorator(EpmThreadPools.getCommExecuteThreadPool());
                        return executor.submit(() -> {
                            String[] keyArr = key.split(String.valueOf('_'));
                            long modelId = Long.parseLong(keyArr[1]);
                            long relationId = Long.parseLong(keyArr[2]);
                            if (!needRefreshCache(modelId, relationId, oldValue)) {
                                return oldValue;
                            }
                            return initGraph(key);
                        });
                    }
                });
    }


    /**
     * Per-thread memo keyed like the shared caches; once a key is filled it is not version-checked
     * again on this thread, so updates are seen only after removeThreadLocal clears the map.
     */
    private final static ThreadLocal<Map<String, DimRelation>> localRelation = new ThreadLocal<>();

    private final static ThreadLocal<Map<String, DimRelGraph>> localGraph = new ThreadLocal<>();

    /**
     * Clears both per-thread maps; without this, on a pooled thread the relations and graphs read
     * by one task remain visible to the next task on that thread.
     */
    public static void removeThreadLocal() {
        localRelation.remove();
        localGraph.remove();
    }


    /**
     * 获取维度关系
     *
     * @param modelId    modelId
     * @param relationId relationId
     */
    public static DimRelation getDimRelation(long modelId, long relationId) {
        // The key includes the current request's account id, so equal model and relation ids in
        // different accounts never share an entry.
        String cacheKey = buildCacheKey(modelId, relationId);
        return getDimRelationFromThreadLocal(cacheKey, modelId, relationId);
    }

    /**
     * ThreadLocal获取relation
     */
    private static DimRelation getDimRelationFromThreadLocal(String cacheKey, long modelId, long relationId) {
        Map<String, DimRelation> map = localRelation.get();
        if (map == null) {
            map = new HashMap<>(16);
            localRelation.set(map);
        }
        return map.computeIfAbsent(cacheKey, k -> getDimRelationFromCache(cacheKey, modelId, relationId));
    }

    /**
     * Cache获取relation
     */
    private static DimRelation getDimRelationFromCache(String cacheKey, long modelId, long relationId) {
        DimRelation dimRel;
        try {
            // A loader failure arrives as ExecutionException, which is logged and rethrown as a
            // business exception that carries only the message.
            dimRel = relCache.get(cacheKey);
        } catch (ExecutionException e) {
            log.error(e.getMessage(), e);
            throw new KDBizException(e.getMessage());
        }
        // The version is reread from the database on every shared-cache hit, so a relation saved
        // elsewhere is picked up by the next thread whose local map lacks this key.
        Long versionNo = DimRelDao.getInstance().getVersion(modelId, relationId);
        if (versionNo.compareTo(dimRel.getVersion()) != 0) {
            log.info("Relation cache reload because version change. oldRelVer:{} newRelVer:{} ", dimRel.getVersion(), versionNo);
            // Invalidating first makes the following get run initDimRel again instead of returning
            // the stale entry.
            relCache.invalidate(cacheKey);
            try {
                dimRel = relCache.get(cacheKey);
            } catch (ExecutionException e) {
                log.error(e.getMessage(), e);
                throw new KDBizException(e.getMessage());
            }
        }
        return dimRel;
    }


    /**
     * 获取维度关系图
     * 关系、维度或属性版本变化时，需要重新组装数据
     *
     * @param modelId    modelId
     * @param relationId relationId
     */
    public static DimRelGraph getDimRelationGraph(long modelId, long relationId) {
        String cacheKey = buildCacheKey(modelId, relationId);
        return getDimRelationGraphFromThreadLocal(cacheKey, modelId, relationId);
    }


    /**
     * ThreadLocal获取relationGraph
     */
    public static DimRelGraph getDimRelationGraphFromThreadLocal(String cacheKey, long modelId, long relationId) {
        // Same per-thread behaviour as the relation map: the first graph a thread gets for a key
        // is reused until removeThreadLocal.
        Map<String, DimRelGraph> map = localGraph.get();
        if (map == null) {
            map = new HashMap<>(16);
            localGraph.set(map);
        }
        return map.computeIfAbsent(cacheKey, k -> getDimRelationGraphFromCache(cacheKey, modelId, relationId));
    }

    /**
     * Cache获取relationGraph
     */
    public static DimRelGraph getDimRelationGraphFromCache(String cacheKey, long modelId, long relationId) {
        DimRelGraph dimRelGraph;
        try {
            dimRelGraph = graphCache.get(cacheKey);
        } catch (ExecutionException e) {
            log.error(e.getMessage(), e);
            throw new KDBizException(e.getMessage());
        }
        // Checked synchronously on every shared-cache read, so a version change is seen on the
        // first read after it rather than only once the refresh interval has passed.
        if (needRefreshCache(modelId, relationId, dimRelGraph)) {
            graphCache.invalidate(cacheKey);
            try {
                dimRelGraph = graphCache.get(cacheKey);
            } catch (ExecutionException e) {
                log.error(e.getMessage(), e);
                throw new KDBizException(e.getMessage());
            }
        }
        return dimRelGraph;
    }

    /**
     * Compares the relation version first. For an enabled graph, it then compares each recorded
     * dimension version, then each recorded property version, stopping at the first difference. A
     * disabled graph is judged on its relation version alone. Example: a graph built with
     * dimension 101 at version 4, read after that dimension moves to version 5, returns true.
     */
    protected static boolean needRefreshCache(long modelId, long relationId, DimRelGraph dimRelGraph) {
        Long versionNo = DimRelDao.getInstance().getVersion(modelId, relationId);
        boolean needRebuild = false;
        if (versionNo.compareTo(dimRelGraph.getVersion()) != 0) {
            log.info("DimGraph rebuild because relation version change. oldRelVer:{} newRelVer:{} ", dimRelGraph.getVersion(), versionNo);
            needRebuild = true;
        } else if (dimRelGraph.getEnable()) {
            for (Map.Entry<Long, Long> entry : dimRelGraph.getDimVerMap().entrySet()) {
                Long dimensionId = entry.getKey();
                Long oldDimVer = entry.getValue();
                Long newDimVer = CubeUtils.getDimensionVersionNo(dimensionId);
                if (newDimVer.compareTo(oldDimVer) != 0) {
                    log.info("DimGraph rebuild because dimension version change. oldDimVer:{} newDimVer:{}", oldDimVer, newDimVer);
                    needRebuild = true;
                    break;
                }
            }
            if (!needRebuild) {
                for (Map.Entry<Long, String> entry : dimRelGraph.getDimPropVerMap().entrySet()) {
                    Long dimensionId = entry.getKey();
                    String oldPropVer = entry.getValue();
                    String newPropVer = MemberPropCacheService.getVersion(modelId, dimensionId);
                    if (newPropVer.equals(oldPropVer) == false) {
                        log.info("DimGraph rebuild because dimensionProp version change. oldPropVer:{} newPropVer:{}", oldPropVer, newPropVer);
                        needRebuild = true;
                        break;
                    }
                }
            }
        }
        return needRebuild;
    }

    /**
     * 初始化关系图
     *
     * @param key 缓存key（accountId_modelId_relationId）
     */
    private static DimRelGraph initGraph(@NotNull String key) {
        // The stopwatch only feeds the build-time figure in the completion log.
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info("init dimension relation graph cache, key:{}", key);
        // For example, key "acct_5_7" gives model 5 and relation 7.
        String[] keyArr = key.split(String.valueOf('_'));
        long modelId = Long.parseLong(keyArr[1]);
        long relationId = Long.parseLong(keyArr[2]);

        DynamicObject relation = DimRelDao.getInstance().getRelationById(modelId, relationId);
        if (relation == null) {
            log.info("init dimension relation graph cache, relation null, key:{}", key);
            return null;
        }

        // The cap is read once per build and applies to the whole graph.
        int maxCount = getRelMaxCount();

        long relVersion = relation.getLong("version");
        boolean enable = relation.getBoolean("enable");

        DimRelGraph dimRelGraph = new DimRelGraph(relationId);
        dimRelGraph.setEnable(enable);
        dimRelGraph.setVersion(relVersion);

        // A disabled relation still yields a built graph with its version and flag set but no
        // dimensions or edges; it is cached and rebuilt only when the relation version changes.
        if (!enable) {
            dimRelGraph.build();
            return dimRelGraph;
        }

        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);

        // The DimRelation is constructed here, not fetched from relCache, so building a graph does
        // not trigger initDimRel or its update call.
        DimRelation dimRel = new DimRelation(modelId, relation);
        // set dim
        Set<String> dimNumberSet = dimRel.getDimRelMap().keySet();

        dimRelGraph.setDimSet(dimNumberSet);

        // set dim-view
        Map<String, List<Long>> dimViewMap = dimRel.getDimMap().values().stream()
                .collect(Collectors.toMap(DimRelationEntry::getDimNumber, DimRelationEntry::getViewIds, (o1, o2) -> o2));
        // If two entries share a dimension number, the later entry's view list wins.
        dimRelGraph.setDimViewMap(dimViewMap);
        // set dim-ver
        Map<Long, Long> dimVerMap = dimRel.getDimMap().values().stream()
                .collect(Collectors.toMap(DimRelationEntry::getDimensionId, v -> CubeUtils.getDimensionVersionNo(v.getDimensionId()), (o1, o2) -> o2));
        // Records each dimension's version as of this build; needRefreshCache compares against
        // these.
        dimRelGraph.setDimVerMap(dimVerMap);

        // set dim-prop-ver
        Map<Long, String> dimPropVerMap = dimRel.getDimMap().values().stream()
                .filter(entry -> IDUtils.isNotEmptyLong(entry.getPropertyId()))
                .collect(Collectors.toMap(DimRelationEntry::getDimensionId, v -> MemberPropCacheService.getVersion(modelId, v.getDimensionId()), (o1, o2) -> o2));
        // Only dimensions bound to a property get a property version, so property changes on other
        // dimensions never cause a rebuild.
        dimRelGraph.setDimPropVerMap(dimPropVerMap);

        // set 交叉关系
        try (DataSet rows = DimMemRelDao.getInstance().queryDimMemRel(relationId)) {
            // A single counter spans all rows, so the cap limits total combinations in the graph,
            // not combinations per row.
            AtomicInteger count = new AtomicInteger(0);
            while (rows.hasNext()) {
                Row row = rows.next();
                // The row's period range is attached to every edge derived from that row.
                long startPeriod = row.getLong("startperiod");
                long endPeriod = row.getLong("endperiod");

                Map<String, DimRelationEntry> dimMap = dimRel.getDimMap();
                // One member list per dimension, in dimMap iteration order; this order fixes the
                // node order in each combination, and so which node of a pair is "from" and which
                // is "to".
                List<List<DimRelGraphNode>> nodeListList = new ArrayList<>(dimMap.size());
                for (Map.Entry<String, DimRelationEntry> entry : dimMap.entrySet()) {
                    String dimKey = entry.getKey();
                    DimRelationEntry relationEntry = entry.getValue();
                    String dimNumber = relationEntry.getDimNumber();
                    // Each dimension's member, range code and view are read from columns named by
                    // the dimension key, the key plus "range", and the key plus "view".
                    long memberId = row.getLong(dimKey);
                    int range = row.getInteger(dimKey + "range");
                    Long viewId = row.getLong(dimKey + "view");

                    // If any dimension expands to an empty list, the cartesian product is empty
                    // and the row adds no edges.
                    List<Member> members = getRelationMembers(memberPropCache, modelCache, relationEntry, viewId, memberId, range);

                    List<DimRelGraphNode> nodeList = members.stream()
                            .map(member -> new DimRelGraphNode(dimNumber, member.getId(), member.getNumber())).collect(Collectors.toList());
                    nodeListList.add(nodeList);
                }
                // For example, member lists of sizes 2, 3 and 1 yield 6 combinations, each with
                // one node per dimension.
                List<List<DimRelGraphNode>> lists = Lists.cartesianProduct(nodeListList);
                for (List<DimRelGraphNode> list : lists) {
                    int relCount = count.incrementAndGet();
                    // After the cap is passed, this loop breaks. Because the counter keeps
                    // growing, every later row also breaks on its first combination, so no more
                    // edges are added while the remaining rows are still read.
                    if (relCount > maxCount) {
                        log.warn("init dimension relation graph cache, exceed 300w relCount:{} key:{}", lists.size(), key);
                        break;
                    }
                    // Each pair with i < j becomes one edge, so a combination of n nodes gives
                    // n(n-1)/2 edges: 3 for three dimensions.
                    for (int i = 0; i < list.size(); i++) {
                        DimRelGraphNode fromNode = list.get(i);
                        for (int j = i + 1; j < list.size(); j++) {
                            DimRelGraphNode toNode = list.get(j);
                            DimRelGraphNode[] preOrderNodes = new DimRelGraphNode[0];
                            // With more than two dimensions, the other nodes of the combination go
                            // along as preOrderNodes; for combination (A1, B2, C3), the pair A1–B2
                            // carries [C3]. Their order follows the hash set, not the dimension
                            // order.
                            if (list.size() > 2) {
                                Set<DimRelGraphNode> set = new HashSet<>(list);
                                set.remove(fromNode);
                                set.remove(toNode);
                                preOrderNodes = set.toArray(new DimRelGraphNode[0]);
                            }
                            DimRelGraphHelper.addNode2Graph(dimRelGraph, fromNode, toNode, startPeriod, endPeriod, preOrderNodes);
                        }
                    }
                }
            }
        }
        // build is called once after all edges are added, just as on the disabled path.
        dimRelGraph.build();
        log.info("init dimension relation graph cache complete cost:{}ms key:{}", stopwatch.elapsed(TimeUnit.MILLISECONDS), key);
        return dimRelGraph;
    }

    /**
     * 初始化维度关系.
     *
     * @param key DimRelation缓存key
     */
    private static DimRelation initDimRel(String key) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info("init dimension relation cache, key:{}", key);
        String[] keyArr = key.split(String.valueOf('_'));
        long modelId = Long.parseLong(keyArr[1]);
        long relationId = Long.parseLong(keyArr[2]);
        // 更新维度关系
        DimRelUpdateDao.getInstance().updateRel(modelId, Collections.singletonList(relationId));

        // The update call just above runs on every load, including each reload after a version
        // mismatch, and precedes this read so the loaded relation reflects it.
        DynamicObject relation = DimRelDao.getInstance().getRelationById(modelId, relationId);
        if (relation == null) {
            log.info("init dimension relation cache, relation null, key:{}", key);
            return null;
        }

        // Unlike initGraph, this does not expand members; only the relation definition is cached.
        DimRelation dimRel = new DimRelation(modelId, relation);
        log.info("init dimension relation cache complete cost:{}ms key:{}", stopwatch.elapsed(TimeUnit.MILLISECONDS), key);
        return dimRel;
    }

    private static String buildCacheKey(long modelId, long relationId) {
        // Example key: account "acct", model 5, relation 7 gives "acct_5_7".
        return RequestContext.get().getAccountId() + '_' + modelId + '_' + relationId;
    }

    private static int getRelMaxCount() {
        // Reads the dimrelcount default from the global parameter metadata; the supplier provides
        // DEFAULT_REL_COUNT when none is found.
        int configValue = CommonUtils.getMetaDataFieldDefaultValue("eb_global_param", REL_MAX_COUNT_PARAM, () -> DEFAULT_REL_COUNT);
        int count = Math.min(configValue, MAX_REL_COUNT);
        log.info("init dimension relation graph cache, getRelMaxCount:{}", count);
        return count;
    }


    /**
     * 获取关系集合
     */
    public static List<Member> getRelationMembers(MemberPropCache memberPropCache, IModelCacheHelper modelCache, DimRelationEntry relationEntry, Long viewId, Long memberId, Integer rangeVal) {
        // Expands one relation cell into members, in one of two modes: by property value when the
        // entry has a non-zero property id, otherwise by member and range.
        List<Member> members = null;
        String dimNumber = relationEntry.getDimNumber();
        // In property mode, the cell's member id is used as a property value, and members with
        // that value are gathered from every view of the entry, deduplicated in a set.
        if (relationEntry.getPropertyId() != null && relationEntry.getPropertyId() != 0) {
            Set<Member> propMembers = new HashSet<>(100);
            if (CollectionUtils.isNotEmpty(relationEntry.getViewIds())) {
                relationEntry.getViewIds().forEach(vId -> {
                    List<Member> tmpMems = memberPropCache.getMembersByPropValues(relationEntry.getDimensionId(), vId, memberId);
                    if (CollectionUtils.isNotEmpty(tmpMems)) {
                        propMembers.addAll(tmpMems);
                    }
                });
            }
            members = new ArrayList<>(propMembers);

            // 通过属性选择了多个视图，所以这里不能取任意一个视图，直接通过属性值得到的成员范围更大 所以 必须过滤一下
            if (viewId == null || viewId == 0) {
                // 未指定视图时不筛选视图
            } else {
                // When the row names a view, the property-matched members are narrowed to those in
                // that view; with no view, all gathered members are kept.
                List<Member> viewMembers = modelCache.getMembers(viewId, relationEntry.getDimNumber());

                // 转为 set 后再 retainAll
                long startTime = System.currentTimeMillis();
                int propMemSize = members.size();
                int viewMemSize = viewMembers.size();
                // Converting both lists to hash sets makes retainAll roughly linear instead of
                // scanning the view list for each member; the result takes the hash set's order.
                Set<Member> memberSet = new HashSet<>(members);
                Set<Member> viewMemberSet = new HashSet<>(viewMembers);
                memberSet.retainAll(viewMemberSet);
                members = new ArrayList<>(memberSet);
                log.info("propMember:{} retainAll viewMember:{} result:{} cost:{}ms", propMemSize, viewMemSize, members.size(), System.currentTimeMillis() - startTime);
            }

            PropRangeEnum propRange = PropRangeEnum.PROP_ALL;
            // A null or non-positive range means all members. PROP_DETAIL keeps only leaves,
            // PROP_NOT_DETAIL keeps only non-leaves, and any other range leaves the list as is.
            if (rangeVal != null && rangeVal > 0) {
                propRange = PropRangeEnum.getRangeByVal(rangeVal);
            }
            if (PropRangeEnum.PROP_DETAIL == propRange) {
                members = members.stream().filter(Member::isLeaf).collect(Collectors.toList());
            } else if (PropRangeEnum.PROP_NOT_DETAIL == propRange) {
                members = members.stream().filter(mem -> !mem.isLeaf()).collect(Collectors.toList());
            }

        } else {
            // In member mode, a missing or non-positive range defaults to ONLY.
            RangeEnum rangeEnum = RangeEnum.ONLY;
            if (rangeVal != null && rangeVal > 0) {
                rangeEnum = RangeEnum.getRangeByVal(rangeVal);
            }
            // The member is first resolved by id to get its number, then expanded by number and
            // range index within the same view; a null or zero view uses view 0 for both steps.
            if (viewId != null && viewId != 0) {
                Member member = modelCache.getMember(dimNumber, viewId, memberId);
                if (member != null) {
                    members = modelCache.getMember(dimNumber, viewId, member.getNumber(), rangeEnum.getIndex());
                }
            } else {
                // 未指定视图时使用viewId=0
                Member member = modelCache.getMember(dimNumber, 0L, memberId);
                if (member != null) {
                    members = modelCache.getMember(dimNumber, 0L, member.getNumber(), rangeEnum.getIndex());
                }
            }
        }

        // When nothing matched, or the member id was not found, the result is an empty list rather
        // than null, so initGraph can stream it directly.
        if (members == null) {
            return new ArrayList<>(10);
        } else {
            return members;
        }
    }
}
