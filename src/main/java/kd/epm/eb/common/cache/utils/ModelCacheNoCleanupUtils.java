/*
 * Reads, over the epm database route, the ids of models flagged to stay out of scheduled cache
 * cleanup.
 */
package kd.epm.eb.common.cache.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 不参与定时清理的体系
 */
public class ModelCacheNoCleanupUtils {

    private ModelCacheNoCleanupUtils() {
    }

    /**
     * 当前账套里标记为不定时清理的体系id(t_eb_model.fnocleanup)
     *
     * @return 体系id，没有时为空列表
     */
    public static List<Long> queryNoCleanup() {
        List<Long> modelIds = new ArrayList<>(8);
        // Try-with-resources closes the DataSet even when reading a row fails. The flag is bound
        // as a parameter with the value true.
        try (DataSet ds = DB.queryDataSet("ModelCacheNoCleanupUtils.queryNoCleanup", BgBaseConstant.epm,
                "select fid from t_eb_model where fnocleanup = ?", new Object[]{Boolean.TRUE})) {
            for (Row row : ds) {
                modelIds.add(row.getLong("fid"));
            }
        }
        return modelIds;
    }
}
