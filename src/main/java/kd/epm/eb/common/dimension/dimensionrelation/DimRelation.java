/*
 * Reads a relation entity's version and its dimension entry rows. Each row becomes a
 * DimRelationEntry, indexed both by its slot key and by its dimension number.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 维度关系定义（eb_dimensionrelation）
 * The n-th dimension row (in entry order) is the slot "dim" + n of the relation's member rows.
 */
public class DimRelation {

    public static final String DIM_KEY_PREFIX = "dim";

    private final Long version;

    // 成员行的列名 -> 维度
    private final Map<String, DimRelationEntry> dimMap = new LinkedHashMap<>(4);

    // 维度编码 -> 维度
    private final Map<String, DimRelationEntry> dimRelMap = new LinkedHashMap<>(4);

    public DimRelation(long modelId, DynamicObject relation) {
        this.version = relation.getLong("version");
        DynamicObjectCollection entries = relation.getDynamicObjectCollection("entryentity");
        // The row index sets the slot: the first row becomes dim1, the second dim2.
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject row = entries.get(i);
            DynamicObject dimension = row.getDynamicObject("dimension");
            List<Long> viewIds = new ArrayList<>(4);
            String views = row.getString("views");
            // Views are a comma-separated list of ids, each trimmed and then parsed, so "101, 102"
            // yields [101, 102]. An empty or non-numeric part throws NumberFormatException.
            if (StringUtils.isNotEmpty(views)) {
                for (String viewId : views.split(",")) {
                    viewIds.add(Long.parseLong(viewId.trim()));
                }
            }
            DimRelationEntry entry = new DimRelationEntry(DIM_KEY_PREFIX + (i + 1), dimension.getLong("id"),
                    dimension.getString("number"), row.getLong("property"), viewIds);
            dimMap.put(entry.getDimKey(), entry);
            // If two rows name the same dimension number, the later row replaces the earlier one
            // here, while both keep their own slot in dimMap.
            dimRelMap.put(entry.getDimNumber(), entry);
        }
    }

    public Long getVersion() {
        return version;
    }

    public Map<String, DimRelationEntry> getDimMap() {
        return dimMap;
    }

    public Map<String, DimRelationEntry> getDimRelMap() {
        return dimRelMap;
    }
}
