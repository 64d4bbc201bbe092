/*
 * Keeps, per account, the cache keys that subclasses have filled and the model and dimension
 * versions current when each key was added, so that stale entries can be found and evicted. After
 * loading an entry a subclass calls addKey. Before reading, it calls compareVersion, then uses
 * checkDimVersion or checkModelVersion to choose between the two remove overloads, which evict
 * each recorded key through the subclass's removeKey. Every map is keyed first by the account id
 * from RequestContext, so results depend on the calling thread's request context.
 */
package kd.epm.eb.common.cache;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationUtil;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.utils.IDUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 基础类提取
 */
public abstract class AbstractCacheService {
    // 日志
    protected static final Log log = LogFactory.getLog(AbstractCacheService.class);

    // 只有本身的索引
    protected static final int ONLY_INDEX = RangeEnum.ONLY.getIndex();
    // 成员缓存
    protected static final int MEMBER_TYPE = 1000;
    // 属性缓存
    protected static final int PROP_TYPE = 9000;

    // 按模型缓存
    protected static IModelCacheHelper getModelCache(@NotNull Long modelId) {
        // Each model's helper comes from ModelCacheContext, which creates it on first use.
        return ModelCacheContext.getOrCreate(modelId);
    }

    // 参数获取
    protected static int getParameter(@NotNull String paramKey, int defValue, int minValue, int maxValue) {
        // The configured value is clamped to [minValue, maxValue]; with bounds 5..100, a setting
        // of 200 becomes 100, 1 becomes 5 and 20 stays 20.
        int current = ConfigurationUtil.getInteger(paramKey, defValue);
        int re = Math.min( Math.max(current, minValue), maxValue );
        log.info(paramKey + "=" + re);
        return re;
    }

    // 版本管理 AccountId,ModelId,Version
    private final Map<String, Map<Long, Long>> modelVersion = new ConcurrentHashMap<>();

    /**
     * Account id, then model id, then the model version recorded by the most recent addKey for
     * that model.
     */
    protected Map<String, Map<Long, Long>> getModelVersion() {
        return modelVersion;
    }

    // 维度版本 AccountId,DimensionId,Version
    private final Map<String, Map<Long, Long>> dimVersion = new ConcurrentHashMap<>();

    /**
     * Account id, then dimension id, then the dimension version recorded by the most recent addKey
     * for that dimension.
     */
    @NotNull
    protected Map<String, Map<Long, Long>> getDimVersion() {
        return dimVersion;
    }

    /**
     * 清空所有缓存的数据
     */
    public synchronized void removeAll() {
        // Only the key and version bookkeeping is cleared here; subclasses override this method to
        // also invalidate the cached values.
        getModelKeys().clear();
        getModelVersion().clear();
        getDimVersion().clear();
    }

    /**
     * Used when nothing is recorded, so a model or dimension never passed to addKey counts as
     * changed unless its own version is also 0.
     */
    private static final Long DEFAULT_ZERO_VERSION = 0L;

    @NotNull
    protected boolean[] compareVersion(@NotNull Long modelId, @NotNull Long dimensionId, @NotNull IModelCacheHelper modelCache){
        String accountId = RequestContext.get().getAccountId();

        // Index 0 is true when the model version matches, index 1 when the requested dimension
        // matches, and index 2 when every dimension of the model matches. All three start true, so
        // an empty dimension list leaves index 2 true.
        boolean[] result = new boolean[] { true, true, true };

        Long version = modelCache.getModelobj().getVersion();
        Map<Long, Long> _modelVersion = getModelVersion().get(accountId);
        Long currVersion = _modelVersion != null ? _modelVersion.getOrDefault(modelId, DEFAULT_ZERO_VERSION) : DEFAULT_ZERO_VERSION;
        result[0] = currVersion.compareTo(version) == 0;

        // Assumes the dimension exists in the model cache, because its version is read without a
        // null check.
        Dimension dimension = modelCache.getDimension(dimensionId);
        Long dimVersion = dimension.getVersion();
        Map<Long, Long> _dimVersions = getDimVersion().get(accountId);
        Long currDimVersion = _dimVersions != null ? _dimVersions.getOrDefault(dimensionId, DEFAULT_ZERO_VERSION) : DEFAULT_ZERO_VERSION;
        result[1] = currDimVersion.compareTo(dimVersion) == 0;

        // All dimensions are scanned only when the requested one matches, stopping at the first
        // mismatch; otherwise index 2 is set to false directly.
        if (result[1]) {
            List<Dimension> dimensions = modelCache.getDimensionList();
            for (Dimension _dimension : dimensions) {
                Long _dimVersion = _dimension.getVersion();
                _dimVersions = getDimVersion().get(accountId);
                currDimVersion = _dimVersions != null ? _dimVersions.getOrDefault(_dimension.getId(), DEFAULT_ZERO_VERSION) : DEFAULT_ZERO_VERSION;
                result[2] = currDimVersion.compareTo(_dimVersion) == 0;
                if (result[2] == false) {
                    break;
                }
            }
        }else{
            result[2] = false;
        }

        return result;
    }

    /**
     * True when this dimension differs from its recorded version.
     */
    protected boolean checkDimVersion(boolean[] result){
        return !result[1];
    }

    /**
     * Whole-model eviction applies only when the model version changed while every dimension still
     * matches. For example, model version recorded 4, now 5, with all dimensions unchanged, gives
     * true. Because index 2 can be true only when index 1 is, this never overlaps checkDimVersion.
     */
    protected boolean checkModelVersion(boolean[] result){
        return !result[0] && result[2];
    }

    // 缓存的Key AccountId,ModelId,DimensionId,CacheKeySet
    private final Map<String, Map<Long, Map<Long, Set<String>>>> modelKeys = new ConcurrentHashMap<>();

    /**
     * Account id, then model id, then dimension id, then the set of cache keys loaded under that
     * dimension.
     */
    @NotNull
    protected Map<String, Map<Long, Map<Long, Set<String>>>> getModelKeys() {
        return modelKeys;
    }

    /**
     * 添加缓存Key(含Account，Model，Dimension等内容)
     * @param model 模型
     * @param dimension 维度
     * @param cacheKey 缓存Key
     */
    protected synchronized void addKey(@NotNull Model model, @NotNull Dimension dimension, @NotNull String cacheKey) {
        String accountId = RequestContext.get().getAccountId();
        // The nested maps are created on demand. A key that is already present is simply kept once
        // by the set.
        Map<Long, Map<Long, Set<String>>> accountCacheKeys = getModelKeys().computeIfAbsent(accountId, f -> new ConcurrentHashMap<>());
        Map<Long, Set<String>> dimCacheKeys = accountCacheKeys.computeIfAbsent(model.getId(), f -> new ConcurrentHashMap<>());
        Set<String> cacheKeys = dimCacheKeys.computeIfAbsent(dimension.getId(), f -> Sets.newConcurrentHashSet());
        cacheKeys.add(cacheKey);

        // Recording the current versions makes later compareVersion calls match until the model or
        // dimension version moves on.
        Map<Long, Long> _version = getModelVersion().computeIfAbsent(accountId, f -> new ConcurrentHashMap<>());
        _version.put(model.getId(), model.getVersion());
        _version = getDimVersion().computeIfAbsent(accountId, f -> new ConcurrentHashMap<>());
        _version.put(dimension.getId(), dimension.getVersion());
    }

    /**
     * 缓存Key获取相关数据，Long
     * @param cacheKeys Key值
     * @param index 下标
     * @return 结果
     */
    protected Long getLong(@NotNull String[] cacheKeys, int index) {
        // Throws ArrayIndexOutOfBoundsException when the key has fewer parts than index + 1.
        return IDUtils.toLong(cacheKeys[index]);
    }

    /**
     * 缓存Key获取相关数据，String
     * @param cacheKeys Key值
     * @param index 下标
     * @return 结果
     */
    protected String getString(@NotNull String[] cacheKeys, int index) {
        return cacheKeys[index];
    }

    /**
     * 缓存Key获取相关数据，Int
     * @param cacheKeys Key值
     * @param index 下标
     * @return 结果
     */
    protected int getInt(@NotNull String[] cacheKeys, int index) {
        // Throws NumberFormatException when the part is not a decimal integer.
        return Integer.parseInt(cacheKeys[index]);
    }

    /**
     * 缓存Key获取相关数据，配置相关数据
     * @param cacheKeys Key值
     * @param index 下标
     * @return 结果
     */
    protected RangeConfig getConfig(@NotNull String[] cacheKeys, int index) {
        return RangeConfig.of(cacheKeys[index]);
    }

    /**
     * 移除模型
     * @param modelId 模型Id
     */
    protected synchronized void remove(@NotNull Long modelId) {
        // All keys of the model, across every dimension, are evicted. Only the model's version
        // entry is cleared; dimension version entries are left as they are.
        String accountId = RequestContext.get().getAccountId();
        Map<Long, Map<Long, Set<String>>> cacheKeys = getModelKeys().get(accountId);
        if (cacheKeys != null) {
            Map<Long, Set<String>> dimCacheKeys = cacheKeys.remove(modelId);
            if (dimCacheKeys != null && !dimCacheKeys.isEmpty()) {
                for (Set<String> _cacheKeys : dimCacheKeys.values()) {
                    for (String cacheKey : _cacheKeys) {
                        removeKey(cacheKey);
                    }
                }
            }
        }
        Map<Long, Long> _version = getModelVersion().get(accountId);
        if (_version != null) {
            _version.remove(modelId);
        }
    }

    /**
     * 移除维度
     * @param modelId 模型Id
     * @param dimensionId 维度Id
     */
    protected synchronized void remove(@NotNull Long modelId, @NotNull Long dimensionId) {
        String accountId = RequestContext.get().getAccountId();
        Map<Long, Map<Long, Set<String>>> _modelCacheKeys = getModelKeys().get(accountId);
        if (_modelCacheKeys != null) {
            Map<Long, Set<String>> dimCacheKeys = _modelCacheKeys.get(modelId);
            if (dimCacheKeys != null) {
                Set<String> _cacheKeys = dimCacheKeys.remove(dimensionId);
                // The model bucket is dropped once its last dimension is removed, so empty maps do
                // not accumulate.
                if (dimCacheKeys.isEmpty()) {
                    _modelCacheKeys.remove(modelId);
                }
                if (_cacheKeys != null && !_cacheKeys.isEmpty()) {
                    for (String cacheKey : _cacheKeys) {
                        removeKey(cacheKey);
                    }
                }
            }
        }
        Map<Long, Long> _version = getDimVersion().get(accountId);
        if (_version != null) {
            _version.remove(dimensionId);
        }
    }

    /**
     * Called while this object's lock is held by remove, once for each recorded key.
     */
    protected abstract void removeKey(@NotNull String cacheKey);

    // 缓存配置信息
    public static class RangeConfig {

        public boolean includeCosmic = false;
        public boolean leaf = false;
        public Long datasetId = 0L;

        public static RangeConfig of(@NotNull String value) {
            // Missing trailing parts fall back to the defaults: "1.0.42" gives includeCosmic true,
            // leaf false and datasetId 42, while "1" gives includeCosmic true, leaf false and
            // datasetId 0. A non-numeric third part makes parseLong throw.
            String[] values = value.split("\\.");
            RangeConfig config = new RangeConfig();
            config.includeCosmic = "1".equals(values[0]);
            config.leaf = values.length >= 2 && "1".equals(values[1]);
            config.datasetId = values.length >= 3 ? Long.parseLong(values[2]) : 0L;
            return config;
        }

        private String getChar(boolean value) {
            return value ? "1" : "0";
        }

        @Override
        public String toString() {
            // Produces the form that of() parses, so a config survives a round trip through a
            // cache key; a new RangeConfig prints as "0.0.0".
            return getChar(includeCosmic) + '.' + getChar(leaf) + '.' + datasetId;
        }

    }

}
