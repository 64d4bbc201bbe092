/*
 * Caches sets of member numbers for a property value within a model dimension and view. The cache
 * is sized and timed from getParameter settings and expires entries a fixed time after they were
 * written. getPropRange builds a '|'-joined key that includes PROP_TYPE and uses the base class's
 * version comparison to drop stale keys for the dimension or model. It then reads through the
 * cache, and a miss parses the key in loadRanges. buildPropRange collects members carrying the
 * property value, filters them by the RangeConfig, keeps their numbers, and registers the key with
 * addKey so removeKey, the base-class hook, can later invalidate it.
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
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

public class PropRangeCacheService extends AbstractCacheService {

    /**
     * Eager singleton, so rangesCache is built once when the class initializes.
     */
    private final static PropRangeCacheService instance = new PropRangeCacheService();

    public static PropRangeCacheService get() {return instance;}

    //配置，缓存数量
    private static int getRangeMaxSize() {
        // Entry limit read through getParameter with default 1000; the other two arguments are
        // passed through unchanged.
        return getParameter("epm.eb.member.range.cache.size", 1000, 100, 5000);
    }

    //配置，缓存时间(分钟)
    private static int getRangeTimeSize() {
        return getParameter("epm.eb.member.range.time.size", 15, 5, 100);
    }

    /**
     * Size and expiry are fixed when the singleton is built; changing the parameters later has no
     * effect on this cache.
     */
    private final LoadingCache<String, Set<String>> rangesCache
            = CacheBuilder.newBuilder()
            .maximumSize(getRangeMaxSize())
            .expireAfterWrite(getRangeTimeSize(), TimeUnit.MINUTES)
            .build(new CacheLoader<String, Set<String>>() {
                @Override
                public @NotNull Set<String> load(@NotNull String cacheKey) {
                    return loadRanges(cacheKey);
                }
            });

    @NotNull
    protected LoadingCache<String, Set<String>> getRangesCache() {
        return this.rangesCache;
    }



    @Override
    public synchronized void removeAll() {
        super.removeAll();
        getRangesCache().invalidateAll();
    }


    /**
     * 加载数据
     */
    @NotNull
    private Set<String> loadRanges(@NotNull String cacheKey){
        Set<String> ranges = Collections.emptySet();
        // Expects exactly seven '|'-separated parts in the order account, type, model, dimension,
        // view, property value, config; the account at index 0 is not read.
        String[] cacheKeys = cacheKey.split("\\|");
        if (cacheKeys.length == 7) {
            int index = 1;
            // The cache type sits at index 1, ahead of model and dimension, matching the order in
            // getPropRange.
            int _cacheType = getInt(cacheKeys, index++);
            Long _modelId = getLong(cacheKeys, index++);
            Long _dimensionId = getLong(cacheKeys, index++);

            // Only PROP_TYPE is built. Any other type caches an empty set and never registers its
            // key.
            if (_cacheType == PROP_TYPE) {
                ranges = buildPropRange(cacheKey, cacheKeys, _modelId, _dimensionId);
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("成员范围缓存初始化错误。", "MemberRangeCacheService_0", "epm-eb-common"));
        }
        return ranges;
    }


    /**
     * 构建成员范围
     * 属性有可能为多个
     */
    @NotNull
    private Set<String> buildPropRange(@NotNull String cacheKey, @NotNull String[] cacheKeys, @NotNull Long modelId, @NotNull Long dimensionId) {
        Set<String> ranges = Collections.emptySet();
        // Starts at 4 because indexes 1 to 3 hold the type, model and dimension already read by
        // loadRanges.
        int index = 4;
        Long _viewId = getLong(cacheKeys, index++);
        String _propertyValue = getString(cacheKeys, index++);
        RangeConfig config = getConfig(cacheKeys, index++);
        List<Member> members;

        IModelCacheHelper modelCache = getModelCache(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);

        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        // Resolves the property value text against the dimension's number within the model's
        // property cache.
        CustomPropertyValue customPropertyValue = memberPropCache.getPropertyValue(dimension.getNumber(), _propertyValue);

        //属性缓存集合
        members = MemberPropCache.getMembersByPropValues(modelCache, memberPropCache, _viewId, customPropertyValue);

        if (!members.isEmpty()) {
            // The Account check looks only at the first member's dimension and applies it to all
            // members.
            boolean hasAccount = StringUtils.equals("Account", members.get(0).getDimension().getNumber());
            boolean checkDatasetId = IDUtils.isNotNull(config.datasetId);
            // The leaf filter applies only when config.leaf is set. The dataset filter applies
            // only to the Account dimension with a non-null config.datasetId; a member whose
            // dataset is null or differs is dropped.
            members = members.stream()
                    .filter(m -> !config.leaf || m.isLeaf())
                    .filter(m -> !hasAccount || !checkDatasetId || (m.getDatasetId() != null && m.getDatasetId().compareTo(config.datasetId) == 0))
                    .collect(Collectors.toList());

            // Only member numbers are kept, so two members with the same number collapse into one
            // entry.
            ranges = members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
        }

        // The key is registered even for an empty result, so model or dimension removals still
        // clear it.
        addKey(modelCache.getModelobj(), dimension, cacheKey);
        return ranges;
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propertyValue 属性id组
     * @return 对应范围类型的成员集合
     * {@link java.util.Set<String>}
     */
    @NotNull
    public Set<String> getPropRange(@NotNull Long modelId,
                                @NotNull Long dimensionId,
                                Long viewId,
                                @NotNull String propertyValue) {
        return this.getPropRange(modelId, dimensionId, viewId, propertyValue, new RangeConfig());
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propertyValue 属性id组
     * @return 对应范围类型的成员集合
     * {@link java.util.Set<String>}
     */
    @NotNull
    public Set<String> getPropRange(@NotNull Long modelId,
                                @NotNull Long dimensionId,
                                Long viewId,
                                @NotNull String propertyValue,
                                @NotNull RangeConfig config) {
        // A null view becomes "0", so null and 0 share one cache entry.
        String _viewId = viewId != null ? viewId.toString() : "0";
        String cacheKey = new StringBuilder()
                .append(ModelCacheContext.getAcctId()).append('|')
                .append(PROP_TYPE).append('|')
                .append(modelId).append('|')
                .append(dimensionId).append('|')
                .append(_viewId).append('|')
                .append(propertyValue).append('|')
                .append(config)
                .toString();

        IModelCacheHelper modelCache = getModelCache(modelId);
        // Runs before the cache read so a stale entry is removed first. A dimension change removes
        // only that dimension's keys; otherwise a model change removes every key of the model.
        boolean[] compareVer = compareVersion(modelId, dimensionId, modelCache);
        if (checkDimVersion(compareVer)) {
            //维度变化
            this.remove(modelId, dimensionId);
        } else if (checkModelVersion(compareVer)) {
            //模型变化
            this.remove(modelId);
        }

        Set<String> ranges;
        try {
            // A miss runs loadRanges on this key; its KDBizException on a malformed key passes out
            // of this get.
            ranges = getRangesCache().get(cacheKey);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }
        // The cached set is shared across callers, so it is returned as a read-only view.
        return Collections.unmodifiableSet(ranges);
    }


    @Override
    protected void removeKey(@NotNull String cacheKey) {
        // Invalidates one key.
        getRangesCache().invalidate(cacheKey);
    }
}
