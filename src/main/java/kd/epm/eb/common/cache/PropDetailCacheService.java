/*
 * Caches lists of PropMember for a property value within a model dimension and view. The cache is
 * sized and timed from getParameter settings and expires entries a fixed time after they were
 * written. getRange builds a '|'-joined key and uses the base class's version comparison to drop
 * stale keys for the dimension or model. It then reads through the cache, and a miss parses the
 * key back apart in loadPropRanges. buildPropRange collects members carrying the property value,
 * filters them by the RangeConfig, and registers the key with addKey, so that removeKey, the
 * base-class hook, can later invalidate it.
 */
package kd.epm.eb.common.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.model.PropMember;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

public class PropDetailCacheService extends AbstractCacheService {

    /**
     * Eager singleton created at class initialization, so the propCache field below is built once
     * per class loader.
     */
    private final static PropDetailCacheService instance = new PropDetailCacheService();

    public static PropDetailCacheService get() {return instance;}

    //配置，缓存数量
    private static int getPropMaxSize() {
        // Entry limit read through getParameter with default 500; the other two arguments are
        // passed through unchanged.
        return getParameter("epm.eb.prop.range.cache.size", 500, 100, 2500);
    }

    //配置，缓存时间(分钟)
    private static int getPropTimeSize() {
        return getParameter("epm.eb.prop.range.time.size", 15, 5, 100);
    }


    /**
     * Size and expiry are read only when the singleton is built, so changing the parameters later
     * has no effect on this cache.
     */
    private final LoadingCache<String, List<PropMember>> propCache
            = CacheBuilder.newBuilder()
            .maximumSize(getPropMaxSize())
            .expireAfterWrite(getPropTimeSize(), TimeUnit.MINUTES)
            .build(new CacheLoader<String, List<PropMember>>() {
                @Override
                public @NotNull List<PropMember> load(@NotNull  String cacheKey) {
                    return loadPropRanges(cacheKey);
                }
            });

    protected LoadingCache<String, List<PropMember>> getPropCache() {
        return this.propCache;
    }


    @Override
    public synchronized void removeAll() {
        super.removeAll();
        getPropCache().invalidateAll();
    }


    /**
     * 加载数据
     */
    protected List<PropMember> loadPropRanges(@NotNull String cacheKey){
        List<PropMember> ranges = Collections.emptyList();
        // Expects exactly six '|'-separated parts in the order account, model, dimension, view,
        // property value, config; index 0, the account, is only part of the key and is not read.
        // String.split drops trailing empty parts, so a config text that renders empty leaves five
        // parts and throws.
        String[] cacheKeys = cacheKey.split("\\|");
        if (cacheKeys.length == 6) {
            int index = 1;
            Long _modelId = getLong(cacheKeys, index++);
            Long _dimensionId = getLong(cacheKeys, index++);
            ranges = buildPropRange(cacheKey, cacheKeys, _modelId, _dimensionId);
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
    private List<PropMember> buildPropRange(@NotNull String cacheKey, @NotNull String[] cacheKeys, @NotNull Long modelId, @NotNull Long dimensionId) {
        List<PropMember> ranges = Collections.emptyList();
        // Starts at 3 because the caller has already read the model at index 1 and the dimension
        // at index 2.
        int index = 3;
        Long _viewId = getLong(cacheKeys, index++);
        String _propertyValue = getString(cacheKeys, index++);
        RangeConfig config = getConfig(cacheKeys, index++);
        List<Member> members;

        IModelCacheHelper modelCache = getModelCache(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);

        MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelId);
        // Resolves the property value text against the dimension's number within this model's
        // property cache.
        CustomPropertyValue customPropertyValue = propCache.getPropertyValue(dimension.getNumber(), _propertyValue);

        //属性缓存集合
        members = MemberPropCache.getMembersByPropValues(modelCache, propCache, _viewId, customPropertyValue);

        if (!members.isEmpty()) {
            // The Account check looks only at the first member's dimension and applies it to all
            // members.
            boolean hasAccount = StringUtils.equals("Account", members.get(0).getDimension().getNumber());
            boolean checkDatasetId = IDUtils.isNotNull(config.datasetId);
            // The leaf filter applies only when config.leaf is set. The dataset filter applies
            // only to the Account dimension with a non-null config.datasetId; there a member with
            // dataset 5 is kept for datasetId 5, while one with 6 or null is dropped.
            members = members.stream()
                    .filter(m -> !config.leaf || m.isLeaf())
                    .filter(m -> !hasAccount || !checkDatasetId || (m.getDatasetId() != null && m.getDatasetId().compareTo(config.datasetId) == 0))
                    .collect(Collectors.toList());
            List<PropMember> _ranges = Lists.newArrayListWithExpectedSize(members.size());
            members.forEach(m -> _ranges.add(PropMember.of(m)));
            ranges = _ranges;
        }

        // The key is registered even when no members matched, so an empty result is still cleared
        // by a model or dimension removal.
        addKey(modelCache.getModelobj(), dimension, cacheKey);
        return ranges;
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propValue 属性id组
     * @return 对应范围类型的成员集合
     * {@link PropMember}
     */
    @NotNull
    public List<PropMember> getRange(@NotNull Long modelId,
                                    @NotNull Long dimensionId,
                                    Long viewId,
                                    @NotNull String propValue) {
        return this.getRange(modelId, dimensionId, viewId, propValue, new RangeConfig());
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propValue 属性id组
     * @return 对应范围类型的成员集合
     * {@link PropMember}
     */
    @NotNull
    public List<PropMember> getRange(@NotNull Long modelId,
                                    @NotNull Long dimensionId,
                                    Long viewId,
                                    @NotNull String propValue,
                                     @NotNull RangeConfig config) {
        // A null view becomes "0", so null and 0 share one cache entry.
        String _viewId = viewId != null ? viewId.toString() : "0";
        String cacheKey = new StringBuilder()
                .append(ModelCacheContext.getAcctId()).append('|')
                .append(modelId).append('|')
                .append(dimensionId).append('|')
                .append(_viewId).append('|')
                .append(propValue).append('|')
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

        List<PropMember> ranges;
        try {
            // A miss runs loadPropRanges on this key; its KDBizException on a malformed key passes
            // out of this get.
            ranges = getPropCache().get(cacheKey);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }
        // The cached list itself is shared across callers, so it is returned as a read-only view.
        return Collections.unmodifiableList(ranges);
    }


    @Override
    protected void removeKey(@NotNull String cacheKey) {
        // Invalidates one key.
        getPropCache().invalidate(cacheKey);
    }
}
