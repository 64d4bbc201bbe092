/*
 * Keeps in-memory Model objects at two levels: a shared Guava loading cache keyed by
 * "modelId.cluster.account" that holds at most 16 entries and drops each two hours after its last
 * access, and a per-thread HashMap that getOrCreate fills from it. A miss in the shared cache
 * parses the model id back out of the key and loads through ModelCacheServiceHelper. When a
 * thread-local flag asks for it, _getOrCreate compares the model's version with the cube version
 * and rebuilds the model if they differ. The cube version is read from the distributed Cache first
 * and from t_eb_model second.
 */
package kd.epm.eb.common.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.cache.utils.ModelCacheNoCleanupUtils;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelationCache;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.utils.cache.ICache;
import kd.sdk.annotation.SdkDeprecated;

import org.jetbrains.annotations.NotNull;

public class ModelCacheContext {

	public static final Log log = LogFactory.getLog(ModelCacheContext.class);

	public static final long MODEL_MAX_SIZE = 16;		//最大缓存数量
	public static final long MODEL_OVER_TIME = 2;		//最大缓存时间(h)


	/**
	 * Builds the account part of a key, "cluster.accountId", without a model id; the range cache
	 * services use it as the first segment of their keys.
	 */
	public static String getAcctId() {
		StringBuilder sb = new StringBuilder();
		sb.append(Instance.getClusterName()).append('.').append(RequestContext.get().getAccountId());
		return sb.toString();
	}

	/**
	 * Builds the shared-cache key "modelId.cluster.accountId", e.g. model 42, cluster "prod",
	 * account 7 gives "42.prod.7"; getBaseDataId reverses this.
	 */
	public static String getAcctId(@NotNull Long baseDataId) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseDataId).append('.').append(Instance.getClusterName()).append('.').append(RequestContext.get().getAccountId());
		return sb.toString();
	}

	/**
	 * The key must split on '.' into exactly three parts, so a cluster name or account id
	 * containing a dot gives more parts and throws the same error as a failed model load.
	 */
	public static Long getBaseDataId(@NotNull String modelKey) {
		String[] parts = modelKey.split("\\.");
		if (parts.length == 3) {
			return IDUtils.toLong(parts[0]);
		}
		throw new KDBizException(ResManager.loadKDString("体系初始化错误。", "ModelCacheContext_0", "epm-eb-common"));
	}


	/**
	 * 维度成员的序号信息
	 * 主要用于排序
	 * ACCOUNTID,(MEMBERID,NO)
	 */
	public static final Map<String, Map<Long, Integer>> allDimMemberSeq = new ConcurrentHashMap<>();

	/**
	 * 所有模型信息
	 * key:模型id.集群名.账号id
	 */
	public static volatile LoadingCache<String, Model> models;

	static {
		// Keeps at most 16 models, and each one expires two hours after it was last read or
		// written, so a model that is read often stays cached.
		CacheBuilder cacheBuilder = CacheBuilder.newBuilder().maximumSize(MODEL_MAX_SIZE).expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS);
		CacheLoader<String, Model> cacheLoader = new CacheLoader<String, Model>(){
			@Override
			public @NotNull Model load(@NotNull String modelKey) {
				// Every shared-cache miss ends in initModel, so a null model from the service
				// surfaces as a KDBizException raised during the cache load.
				return initModel(modelKey);
			}
		};
		models = EbCacheManager.getInstance().createCache("modelsCache", cacheBuilder, cacheLoader);
	}

	protected static LoadingCache<String, Model> getModels() {
		return models;
	}


	/**
	 * Per-thread map from shared-cache key to Model. A thread keeps the Model instance it first
	 * fetched until remove, removeModel or removeAllModel clears the map.
	 */
	private static final ThreadLocal<Map<String, Model>> current = new ThreadLocal<>();

	public static ThreadLocal<Map<String, Model>> getCurrent(){
		return current;
	}



	/**
	 * Returned by getCubeVersion for a null id and when neither the cache nor the table holds a
	 * version.
	 */
	public static final Long DEFAULT_VERSION = 0L;

	/**
	 * 查询非定时清理体系信息
	 *
	 * @return 模型缓存key
	 */
	public static Set<String> queryNoCleanup() {
		// A concurrent set, because the worker tasks below add to it from pool threads.
		Set<String> nocleanup = ConcurrentHashMap.newKeySet(16);
		try {
			List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
			// With a null list or more than 10 accounts nothing is queried, and an empty set is
			// returned.
			if (accounts != null && accounts.size() <= 10) {
				CountDownLatch done = new CountDownLatch(accounts.size());
				for (Account account : accounts) {
					EpmThreadPools.CommPools.execute(() -> {
						try {
							// Sets the pool thread's request context to this account, so getAcctId
							// inside the task uses this account's id rather than the caller's.
							RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), null);
							List<Long> modelIds = ModelCacheNoCleanupUtils.queryNoCleanup();
							if (!modelIds.isEmpty()) {
								for (Long modelId : modelIds) {
									nocleanup.add(getAcctId(modelId));
								}
							}
						} catch (Throwable ex1) {
							log.warn("获取非定时清理体系失败", ex1);
						} finally {
							// Counting down in finally lets the latch reach zero even when a task
							// fails.
							done.countDown();
						}
					});
				}
				// The await result is ignored; after 30 seconds the set is returned with whatever
				// keys have been added so far.
				done.await(30, TimeUnit.SECONDS);
			}
		} catch (Throwable ex) {
			log.warn("获取非定时清理体系失败", ex);
		}
		return nocleanup;
	}


	/**
	 * Clears this thread's model map and the dimension-relation thread-local.
	 */
	public static void remove() {
		getCurrent().remove();
		DimRelationCache.removeThreadLocal();
	}


	/**
	 * 获取模型缓存
	 * @param modelId 模型id
	 * @return 模型缓存处理类
	 */
	@SdkDeprecated
	public static IModelCacheHelper getOrCreate(Long modelId) {
		if (modelId == null || modelId == 0) {
			throw new KDBizException("getOrCreate error.(modelId is null)");
		}
		Map<String, Model> _models;
		_models = getCurrent().get();
		if (_models == null) {
			_models = getCurrent().get();
			if (_models == null) {
				_models = new HashMap<>();
				getCurrent().set(_models);
			}
		}

		// Only the first call for a key on this thread goes through _getOrCreate and its version
		// check; later calls on the same thread reuse that Model even if the shared entry has
		// since been rebuilt.
		Model model = _models.computeIfAbsent(getAcctId(modelId), f -> _getOrCreate(modelId, false));
		return new ModelCacheHelper(model);
	}

	/**
	 * 重新构建
	 * @param modelId 模型id
	 * @param reBuilder 是否需要重构
	 * @return 模型缓存处理类
	 */
	public static synchronized IModelCacheHelper getOrCreate(Long modelId, boolean reBuilder) {
		if (modelId == null || modelId == 0) {
			throw new KDBizException("getOrCreate error.(modelId is null)");
		}
		// Under the class lock, drops the thread map and the shared entry, bumps the cube version,
		// then rebuilds the model and stores it for this thread.
		if (reBuilder) {
			//remove ThreadLocal
			removeModel(modelId);
			//update version no
			CubeUtils.updateCubeVersion(modelId);
			Map<String, Model> _models = getCurrent().get();
			if (_models == null) {
				_models = new HashMap<>();
				getCurrent().set(_models);
			}
			_models.put(getAcctId(modelId), _getOrCreate(modelId, true));
			return new ModelCacheHelper(_models.get(getAcctId(modelId)));
		} else {
			// Delegates while still holding the class lock.
			return getOrCreate(modelId);
		}
	}

	/**
	 *
	 * @param modelId 模型id
	 * @param reBuilder 是否需要重构
	 * @return 模型（内存模型）
	 */
	private static Model _getOrCreate(Long modelId, boolean reBuilder) {
		if (modelId == null || modelId == 0) {
			throw new KDBizException("getOrCreate error.(modelId is null)");
		}
		Model model;
		//重新构建
		if (reBuilder) {
			//强制更新模型
			return reBuilderModel(modelId);
		}
		try {
			// The loader runs only on a miss; the check-version mark is set on the shared
			// instance, so every thread holding that Model sees it.
			model = getModels().get(getAcctId(modelId));
			//打标
			model.setCheckVersion(true);
		} catch (ExecutionException ex) {
			log.error(ex.getMessage(), ex);
			throw new KDBizException(ex.getMessage());
		}
		if (EpmThreadLocalUtils.needDimCheckVersion(modelId)) {
			Long versionNo = getCubeVersion(modelId);
			// Any difference in either direction triggers a rebuild, e.g. cube version 5 against
			// model version 4.
			if (versionNo.compareTo(model.getVersion()) != 0) {
				log.info("reBuilderModel-cubeVersion=" + versionNo + ",modelVersion=" + model.getVersion());
				//需要重构
				model = reBuilderModel(modelId);
			}
		}
		return model;
	}


	/**
	 * @param modelId 模型id
	 * @return 模型（内存模型）
	 */
	private static synchronized Model reBuilderModel(Long modelId) {
		if (modelId == null || modelId == 0) {
			throw new KDBizException("getOrCreate error.(modelId is null)");
		}
		Model model = initModel(modelId);
		getModels().put(getAcctId(modelId), model);
		return model;
	}

	private static Model initModel(@NotNull String modelKey) {
		return initModel(IDUtils.toLong(getBaseDataId(modelKey)));
	}

	private static Model initModel(@NotNull Long modelId) {
		Model model = ModelCacheServiceHelper.getInstance().initModel(modelId);
		if (model == null) {
			throw new KDBizException(ResManager.loadKDString("体系初始化错误。", "ModelCacheContext_0", "epm-eb-common"));
		}
		return model;
	}

	public static void removeModel(@NotNull Long modelId) {
		if (IDUtils.isNull(modelId)) {
			return;
		}
		// Clears this thread's entire map, not only this model's entry, so every other model on
		// the thread is fetched again on next use.
		getCurrent().remove();
		getModels().invalidate(getAcctId(modelId));
		// cleanUp runs Guava's pending eviction work at once rather than on a later cache access.
		getModels().cleanUp();
		log.info("remove-model:" + modelId);
	}

	public static void removeAllModel() {
		getCurrent().remove();
		getModels().invalidateAll();
		getModels().cleanUp();
		log.info("remove-all.");
	}


	/**
	 * 获取当前版本
	 *
	 * @param cubeId cube id
	 * @return 版本号
	 */
	public static Long getCubeVersion(@NotNull Long cubeId) {
		if (IDUtils.isNull(cubeId)) {
			return DEFAULT_VERSION;
		}
		Long version = null;
		final ICache cache = Cache.get();
		String cacheKey = CubeUtils.getCacheModelIdKey(cubeId);
		// A cached version wins; a value that cannot be parsed is logged and falls through to the
		// table query.
		String versionStr = cache.get(cacheKey);
		//使用缓存里的值
		if (StringUtils.isNotEmpty(versionStr)) {
			try {
				version = Long.valueOf(versionStr);
			} catch (Throwable ex) {
				log.error("tranToLong-error", ex);
			}
		}
		if (version != null) {
			return version;
		}

		try (DataSet ds = DB.queryDataSet("queryCubeVersion", BgBaseConstant.epm, "select fversion from t_eb_model where fid = ?", new Object[]{cubeId})) {
			if (ds != null && ds.hasNext()) {
				version = ds.next().getLong("fversion");
				// Passes the version read from the table to CubeUtils, so the next call can be
				// served from the cache.
				CubeUtils.updateModelVersionNoByVersion(cubeId, version);
			}
		}
		// No row for the id yields 0.
		if (version == null) {
			version = DEFAULT_VERSION;
		}
		return version;
	}


}
