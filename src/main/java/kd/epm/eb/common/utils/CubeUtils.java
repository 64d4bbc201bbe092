/*
 * Keeps version numbers for models and dimensions. updateCubeVersion increments the model version
 * in the database, reads it back, and publishes it to the shared cache under the key from
 * getCacheModelIdKey. Dimension versions are only read from the database.
 */
package kd.epm.eb.common.utils;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.cache.Cache;

/**
 * 体系(cube)及维度的版本号：库里 t_eb_model.fversion、t_eb_dimension.fversion，体系版本另存共享缓存
 */
public class CubeUtils {

    private static final String CACHE_MODEL_VERSION_KEY = "epm:cubeVersion:";

    private CubeUtils() {
    }

    /**
     * 体系版本在共享缓存里的Key：前缀 + 体系id.集群.账套
     */
    public static String getCacheModelIdKey(Long cubeId) {
        return CACHE_MODEL_VERSION_KEY + ModelCacheContext.getAcctId(cubeId);
    }

    /**
     * 体系版本加一(库及共享缓存)，各节点下次取模型时重建
     */
    public static void updateCubeVersion(Long modelId) {
        // coalesce counts a null version as 0, so the first increment gives 1. The read that
        // follows is a separate query, so the cache receives whatever the row holds at that
        // moment.
        DB.execute(BgBaseConstant.epm, "update t_eb_model set fversion = coalesce(fversion, 0) + 1 where fid = ?", new Object[]{modelId});
        try (DataSet ds = DB.queryDataSet("updateCubeVersion", BgBaseConstant.epm, "select fversion from t_eb_model where fid = ?", new Object[]{modelId})) {
            if (ds.hasNext()) {
                updateModelVersionNoByVersion(modelId, ds.next().getLong("fversion"));
            }
        }
    }

    /**
     * 写共享缓存里的体系版本
     */
    public static void updateModelVersionNoByVersion(Long cubeId, Long version) {
        Cache.get().set(getCacheModelIdKey(cubeId), String.valueOf(version));
    }

    /**
     * 维度当前版本，维度不存在时为 0
     */
    public static Long getDimensionVersionNo(Long dimensionId) {
        try (DataSet ds = DB.queryDataSet("getDimensionVersionNo", BgBaseConstant.epm, "select fversion from t_eb_dimension where fid = ?", new Object[]{dimensionId})) {
            // A missing row and a null column both give 0.
            Long version = ds.hasNext() ? ds.next().getLong("fversion") : null;
            return version == null ? 0L : version;
        }
    }
}
