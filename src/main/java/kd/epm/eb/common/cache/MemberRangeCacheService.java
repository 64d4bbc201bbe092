/*
 * Caches the set of member numbers in a member range. The key is a pipe-joined string of account,
 * cache type, model, dimension, view, member number, range type and RangeConfig. getMemberRange
 * builds the key and evicts stale keys through the base class's version checks. It then reads from
 * onlyCache when the range type is ONLY_INDEX and from rangesCache otherwise. On a miss,
 * loadRanges splits the key back into its parts, queries the model cache, filters the members and
 * registers the key with addKey, so that later version changes can evict it.
 */
package kd.epm.eb.common.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 成员范围缓存服务类
 */
public class MemberRangeCacheService extends AbstractCacheService {

    /**
     * The size and time parameters are read once, when this singleton's fields are initialised, so
     * changed settings take effect only when the class is loaded again.
     */
    private static final MemberRangeCacheService instance = new MemberRangeCacheService();

    public static MemberRangeCacheService get() {
        return instance;
    }

    /**
     * 范围数量
     * @return 个数
     */
    private static int getRangeMaxSize() {
        return getParameter("epm.eb.member.range.cache.size", 1000, 100, 5000);
    }

    /**
     * 唯一数量
     * @return 个数
     */
    private static int getOnlyMaxSize() {
        return getParameter("epm.eb.member.only.cache.size", 15000, 5000, 100000);
    }

    /**
     * 分钟数量
     * @return 分钟数
     */
    private static int getRangeTimeSize() {
        // The same expiry, in minutes after write, applies to both caches.
        return getParameter("epm.eb.member.range.time.size", 15, 5, 100);
    }

    // 范围
    private final LoadingCache<String, Set<String>> rangesCache = CacheBuilder.newBuilder()
            .maximumSize(getRangeMaxSize())
            .expireAfterWrite(getRangeTimeSize(), TimeUnit.MINUTES)
            .build(new CacheLoader<String, Set<String>>() {
                @Override
                @NotNull
                public Set<String> load(@NotNull String cacheKey) {
                    return loadRanges(cacheKey);
                }
            });
    @NotNull
    protected LoadingCache<String, Set<String>> getRangesCache() {
        return rangesCache;
    }

    // 唯一
    private final LoadingCache<String, Set<String>> onlyCache = CacheBuilder.newBuilder()
            .maximumSize(getOnlyMaxSize())
            .expireAfterWrite(getRangeTimeSize(), TimeUnit.MINUTES)
            .build(new CacheLoader<String, Set<String>>() {
                @Override
                @NotNull
                public Set<String> load(@NotNull String cacheKey) {
                    return loadRanges(cacheKey);
                }
            });
    protected LoadingCache<String, Set<String>> getOnlyCache() {
        return onlyCache;
    }

    /**
     * 清除数据
     */
    @Override
    public synchronized void removeAll() {
        // Besides the base bookkeeping, every entry in both caches is invalidated.
        super.removeAll();
        getRangesCache().invalidateAll();
        getOnlyCache().invalidateAll();
    }

    /**
     * 加载成员范围
     *
     * @param cacheKey 对象缓存Key
     * @return 范围成员
     */
    @NotNull
    private Set<String> loadRanges(@NotNull String cacheKey) {
        Set<String> ranges = Collections.emptySet();
        // A key must split into exactly 8 parts; for example "acct|1000|5|7|0|M01|3|0.0.0"
        // qualifies. A member number containing '|' yields more parts and throws.
        String[] cacheKeys = cacheKey.split("\\|");
        if (cacheKeys.length == 8){
            // 缓存类型
            int _cacheType = getInt(cacheKeys,1);
            // 模型Id
            Long _modelId = getLong(cacheKeys,2);
            // 维度Id
            Long _dimensionId  = getLong(cacheKeys,3);
            // For any other cache type an empty set is returned and no key is registered.
            if (_cacheType == MEMBER_TYPE){
                ranges = buildMemberRange(cacheKey, cacheKeys, _modelId, _dimensionId);
            }
            return ranges;
        }else {
            throw new KDBizException(ResManager.loadKDString("成员范围缓存初始化错误。", "MemberRangeCacheService_0", "epm-eb-common", new Object[0]));
        }
    }

    @NotNull
    private Set<String> buildMemberRange(@NotNull String cacheKey, @NotNull String[] cacheKeys,
                                         @NotNull Long modelId, @NotNull Long dimensionId) {
        Set<String> ranges = Collections.emptySet();
        // 视图Id
        Long _viewId = getLong(cacheKeys, 4);
        // 成员编码
        String _memberNumber = getString(cacheKeys, 5);
        // 范围选择类型
        int _memberRange = getInt(cacheKeys, 6);
        // 范围配置
        RangeConfig config = getConfig(cacheKeys, 7);

        IModelCacheHelper modelCache = getModelCache(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);

        // 范围内的成员
        List<Member> members;
        if (config.includeCosmic){
            members = modelCache.getMemberIncludeCosmic(dimension.getNumber(), _viewId, _memberNumber, _memberRange);
        }else {
            members = modelCache.getMember(dimension.getNumber(), _viewId, _memberNumber, _memberRange);
        }

        if (!members.isEmpty()) {
            // The dimension is judged from the first member only. The dataset filter applies just
            // to the Account dimension with a dataset id set, and it drops members whose dataset
            // id is null or different. The leaf flag keeps only leaf members.
            boolean hasAccount = StringUtils.equals("Account", members.get(0).getDimension().getNumber());
            boolean hasDatasetId = IDUtils.isNotNull(config.datasetId);
            ranges = members.stream()
                    .filter(m -> !config.leaf || m.isLeaf())
                    .filter(m -> !hasAccount || !hasDatasetId || (m.getDatasetId() != null && m.getDatasetId().compareTo(config.datasetId) == 0))
                    .map(m -> m.getNumber())
                    .collect(Collectors.toSet());
        }
        // The key is registered even when no members were found, so an empty result is also
        // evicted when versions change.
        addKey(modelCache.getModelobj(), dimension, cacheKey);
        return ranges;
    }

    @NotNull
    public Set<String> getMemberRange(@NotNull Long modelId, @NotNull Long dimensionId, Long viewId,
                                      @NotNull String memberNumber, int memberRange) {
        // A default RangeConfig ("0.0.0") excludes cosmic members, keeps non-leaf members and
        // applies no dataset filter.
        return getMemberRange(modelId, dimensionId, viewId, memberNumber, memberRange, new RangeConfig());
    }

    @NotNull
    public Set<String> getMemberRange(@NotNull Long modelId, @NotNull Long dimensionId, Long viewId,
                                      @NotNull String memberNumber, int memberRange, @NotNull RangeConfig config) {
        // A null view is written as "0".
        String _viewId = viewId != null ? viewId.toString() : "0";
        // The part order must match the indices loadRanges reads: 1 type, 2 model, 3 dimension, 4
        // view, 5 member number, 6 range type, 7 config.
        String cacheKey = new StringBuilder().append(ModelCacheContext.getAcctId()).append('|').append(MEMBER_TYPE).append('|').append(modelId)
                .append('|').append(dimensionId).append('|').append(_viewId).append('|').append(memberNumber)
                .append('|').append(memberRange).append('|').append(config).toString();
        IModelCacheHelper modelCache = getModelCache(modelId);

        LoadingCache<String, Set<String>> _loadingCache = memberRange == ONLY_INDEX ? getOnlyCache() : getRangesCache();

        boolean[] compareVer = compareVersion(modelId, dimensionId, modelCache);

        // A changed requested dimension evicts only that dimension's keys. Otherwise, a changed
        // model with all dimensions unchanged evicts every key of the model.
        if (checkDimVersion(compareVer)){
            remove(modelId,dimensionId);
        }else {
            if (checkModelVersion(compareVer)) remove(modelId);
        }

        Set<String> ranges;
        try {
            ranges = _loadingCache.get(cacheKey);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }
        // Callers receive a read-only view of the cached set, which is shared by everyone reading
        // the same key.
        return Collections.unmodifiableSet(ranges);
    }

    @Override
    protected void removeKey(@NotNull String cacheKey) {
        // The key is invalidated in both caches, because removeKey cannot tell which one holds it.
        getRangesCache().invalidate(cacheKey);
        getOnlyCache().invalidate(cacheKey);
    }

}
