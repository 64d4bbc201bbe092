/*
 * Plain value for one dimension of a relation: its slot key, its dimension id and number, its
 * property id and its allowed view ids.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.List;

/**
 * 维度关系中的一个维度（关系成员行中以 dimKey 为列）
 */
public class DimRelationEntry {

    // 关系成员行中的列名，如 dim1
    private final String dimKey;

    private final Long dimensionId;

    private final String dimNumber;

    // 按属性关联时的自定义属性id，为空或0表示按成员关联
    private final Long propertyId;

    private final List<Long> viewIds;

    public DimRelationEntry(String dimKey, Long dimensionId, String dimNumber, Long propertyId, List<Long> viewIds) {
        this.dimKey = dimKey;
        this.dimensionId = dimensionId;
        this.dimNumber = dimNumber;
        this.propertyId = propertyId;
        // The view id list is kept as passed, so later changes by the caller show through
        // getViewIds.
        this.viewIds = viewIds;
    }

    public String getDimKey() {
        return dimKey;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public List<Long> getViewIds() {
        return viewIds;
    }
}
