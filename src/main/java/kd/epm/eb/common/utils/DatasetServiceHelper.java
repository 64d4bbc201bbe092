/*
 * Looks up dataset records: by id from the business data cache, wrapped as a cache Dataset, or as
 * the ids of the datasets under a set of business models.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dataset;

/**
 * 数据集(eb_dataset)查询
 */
public class DatasetServiceHelper {

    private static final String ENTITY = "eb_dataset";

    private static final DatasetServiceHelper INSTANCE = new DatasetServiceHelper();

    public static DatasetServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 数据集对象, 不存在时返回 null
     */
    public static DynamicObject loadDatasets(Long datasetId) {
        // Ids that IDUtils.isNull rejects return null without touching the cache.
        if (IDUtils.isNull(datasetId)) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(datasetId, ENTITY);
    }

    /**
     * 数据集缓存对象, 不存在时返回 null
     */
    public Dataset getDataSet(Long datasetId) {
        return Dataset.of(loadDatasets(datasetId));
    }

    /**
     * 业务模型下的数据集id, 按id排序
     */
    public static List<Long> getDataSetIdByBusModelIds(Set<Long> bizModelIds) {
        List<Long> ids = new ArrayList<>(4);
        if (bizModelIds == null || bizModelIds.isEmpty()) {
            return ids;
        }
        // One IN query covers all model ids, reads only the id field and sorts by id. A null or
        // empty set returns an empty list before any query runs.
        QFilter filter = new QFilter("bizmodel", "in", bizModelIds);
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id", filter.toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
