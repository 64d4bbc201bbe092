/*
 * Loads dimension relation data through the platform ORM from one shared instance. Single-relation
 * queries filter by both relation id and model id, and a separate query lists every relation id of
 * a model.
 */
package kd.epm.eb.common.dimension.dimensionrelation.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 维度关系（eb_dimensionrelation）
 */
public class DimRelDao {

    private static final String ENTITY = "eb_dimensionrelation";

    private static final DimRelDao INSTANCE = new DimRelDao();

    public static DimRelDao getInstance() {
        return INSTANCE;
    }

    /**
     * Both filters apply together, so a matching id under a different model gives no result.
     */
    private static QFilter[] relationFilter(long modelId, long relationId) {
        return new QFilter[]{new QFilter("id", "=", relationId), new QFilter("model", "=", modelId)};
    }

    /**
     * 维度关系当前版本号，关系不存在时为0
     */
    public Long getVersion(long modelId, long relationId) {
        DynamicObject relation = QueryServiceHelper.queryOne(ENTITY, "version", relationFilter(modelId, relationId));
        return relation == null ? 0L : relation.getLong("version");
    }

    /**
     * 维度关系（含维度分录），不存在时返回null
     */
    public DynamicObject getRelationById(long modelId, long relationId) {
        // Loads the entry rows too, which DimRelation needs to build its slots.
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id,version,enable,entryentity", relationFilter(modelId, relationId));
    }

    /**
     * 模型下的全部维度关系id
     */
    public List<Long> getRelationIdByModel(Long modelId) {
        List<Long> ids = new ArrayList<>(16);
        // Results are ordered by id.
        for (DynamicObject relation : QueryServiceHelper.query(ENTITY, "id", new QFilter[]{new QFilter("model", "=", modelId)}, "id")) {
            ids.add(relation.getLong("id"));
        }
        return ids;
    }
}
