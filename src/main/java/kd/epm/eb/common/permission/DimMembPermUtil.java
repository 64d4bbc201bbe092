/*
 * Finds the dimensions flagged ismemberperm for a model. One query collects their numbers, and
 * then the model cache's dimension list is filtered by those numbers. The result therefore keeps
 * cache order and holds the cached Dimension objects.
 */
package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 维度成员权限工具.
 */
public class DimMembPermUtil {

    /**
     * 模型中启用了成员权限管控的维度（eb_dimension.ismemberperm），按模型缓存中的维度顺序返回
     */
    public static List<Dimension> getPermControlDim(Long modelId) {
        List<Dimension> dimensions = new ArrayList<>();
        // An id that IDUtils.isNull rejects gives an empty list without any query.
        if (IDUtils.isNull(modelId)) {
            return dimensions;
        }
        QFilter filter = new QFilter("model", "=", modelId);
        filter.and(new QFilter("ismemberperm", "=", Boolean.TRUE));
        Set<String> permDimNumbers = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("eb_dimension", "number", filter.toArray())) {
            permDimNumbers.add(row.getString("number"));
        }
        // When no dimension is flagged, the method returns before loading the model cache.
        if (permDimNumbers.isEmpty()) {
            return dimensions;
        }
        // A flagged number that is absent from the cache's dimension list is dropped from the
        // result.
        for (Dimension dimension : ModelCacheContext.getOrCreate(modelId).getDimensionList()) {
            if (permDimNumbers.contains(dimension.getNumber())) {
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }
}
