/*
 * Keeps an in-process cache of all variables per model, with each entry tagged by a version string
 * held in the shared Cache store. A miss in the Guava LoadingCache calls initCache, which reads or
 * creates the version and queries the variables through ReportVarUtil. listVariableFromLocalCache
 * rereads the stored version on every call and reloads the entry when it differs from the cached
 * one. clearCache removes both the stored version and the local entry, so the next read creates a
 * new version.
 */
package kd.epm.eb.common.dao.variable;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.cache.EbCacheManager;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.var.ReportVarUtil;

import org.jetbrains.annotations.NotNull;

public class VariableCacheService {

    private final static Log log = LogFactory.getLog(VariableCacheService.class);

    // redis缓存，变量版本号主键
    public static final String CACHE_VARIABLE_GRAPHNODE_VERSION_KEY = "epm:cacheVariable:v";

    // 最大缓存组织模型数
    private static final long MODEL_MAX_SIZE = 16;
    // 缓存时间（小时）
    private static final long MODEL_OVER_TIME = 2;

    /**
     * Static and shared by all callers; it holds at most 16 models, and an entry is dropped after
     * 2 hours without access.
     */
    private static LoadingCache<Long, VariableCacheContext> caches;

    static {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder().maximumSize(MODEL_MAX_SIZE)
                .expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS);
        CacheLoader<Long, VariableCacheContext> loader = new CacheLoader<Long, VariableCacheContext>() {
            @Override
            public VariableCacheContext load(Long bizModelId) {
                // Each miss or refresh runs through the singleton's initCache, which does a
                // variable query for the model.
                return VariableCacheService.getInstance().initCache(bizModelId);
            }
        };
        caches = EbCacheManager.getInstance().createCache("variableCache", builder, loader);
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches InnerClass, and
     * class initialisation makes that one-time creation thread-safe.
     */
    private static class InnerClass {
        private static VariableCacheService instance = new VariableCacheService();
    }

    /**
     * 设计为单例模式
     *
     * @return 对象
     */
    public static VariableCacheService getInstance() {
        return InnerClass.instance;
    }

    /**
     * 获取变量列表，版本号变化时重新加载
     *
     * @param modelId 模型id
     * @return 缓存上下文
     */
    public VariableCacheContext listVariableFromLocalCache(Long modelId) {
        VariableCacheContext cacheContext;
        try {
            // On a miss this loads through initCache; a loader failure comes back as
            // ExecutionException and is rethrown as KDBizException with the same message.
            cacheContext = caches.get(modelId);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }
        // If another process removed or reset the version key, this returns a different value than
        // the cached one. A removed key gets a freshly generated id, which forces a reload below.
        String versionNum = getVersionFromRedis(modelId);
        if (cacheContext != null && !cacheContext.getVersionId().equals(versionNum)) {
            // Reloads the entry through the loader; the following get then returns whatever entry
            // the cache holds afterwards.
            caches.refresh(modelId);
            try {
                cacheContext = caches.get(modelId);
            } catch (ExecutionException ex) {
                log.error(ex.getMessage(), ex);
                throw new KDBizException(ex.getMessage());
            }
        }
        // Callers never receive null: they get an empty context instead.
        return cacheContext != null ? cacheContext : new VariableCacheContext();
    }

    /**
     * 生成缓存key
     *
     * @param modelId 模型Id
     * @return 缓存key
     */
    private String getCacheKey(Long modelId) {
        // Model id 100 gives "epm:cacheVariable:v100v3".
        return CACHE_VARIABLE_GRAPHNODE_VERSION_KEY + modelId + "v3";
    }

    /**
     * 初始化缓存数据
     *
     * @param bizModelId 模型id
     * @return 缓存上下文
     */
    public VariableCacheContext initCache(@NotNull Long bizModelId) {
        // The Long is unboxed here, so a null id throws NullPointerException on the comparison
        // itself, and an id of 0 throws with the explicit message.
        if (bizModelId == 0) {
            throw new NullPointerException("getFromCache error.(bizModelId is null)");
        }
        VariableCacheContext variableCacheContext = new VariableCacheContext();
        // The version is read before the variables are queried. A version change during the query
        // therefore leaves the context with an older tag, and the next list call reloads it.
        String versionNum = getVersionFromRedis(bizModelId);
        log.info("变量缓存版本号：" + versionNum);
        variableCacheContext.setVersionId(versionNum);
        Map<String, VariableDto> variableDtoMap = ReportVarUtil.queryAllVariable(bizModelId);
        variableCacheContext.setVariableDtoMap(variableDtoMap);
        return variableCacheContext;
    }


    /**
     * 从Redis中获取版本号，不存在时生成新版本号
     *
     * @param modelId 模型id
     * @return 版本号字符串
     */
    private String getVersionFromRedis(Long modelId) {
        String versionStr = Cache.get().get(getCacheKey(modelId));
        // A missing or empty value counts as absent: a new id is generated and stored, so the
        // first reader of a model sets its version.
        if (StringUtils.isNotEmpty(versionStr)) {
            return versionStr;
        } else {
            String newVersionNum = DBServiceHelper.genStringId();
            Cache.get().set(getCacheKey(modelId), newVersionNum);
            return newVersionNum;
        }
    }

    /**
     * 根据modelId清除缓存; 若modelId为空，则不做处理
     * @param modelId
     *          组织模型id
     */
    public void clearCache(Long modelId){
        // A null id does nothing and leaves both caches untouched.
        if(modelId == null) {
            return ;
        }
        // The shared version is removed first. The next list call in any process then generates a
        // new version that differs from its cached tag, which makes that process reload too.
        Cache.get().remove(getCacheKey(modelId));
        caches.invalidate(modelId);
    }

}
