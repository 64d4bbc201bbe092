/*
 * For each given relation, loads it, gets its dimension slots through DimRelation, and deletes
 * member rows whose slot value is no longer among the dimension's members or the property's
 * values. Deleted counts are summed per relation. The relation version rises by one only when that
 * sum is positive, so DimRelDao.getVersion then returns a new number.
 */
package kd.epm.eb.common.dimension.dimensionrelation.dao;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelation;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelationEntry;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 更新维度关系：删除引用了已删除成员（或属性值）的成员行，有删除时升级关系版本号
 */
public class DimRelUpdateDao {

    private static final Log log = LogFactory.getLog(DimRelUpdateDao.class);

    private static final DimRelUpdateDao INSTANCE = new DimRelUpdateDao();

    public static DimRelUpdateDao getInstance() {
        return INSTANCE;
    }

    public void updateRel(long modelId, List<Long> relationIds) {
        for (Long relationId : relationIds) {
            DynamicObject relation = DimRelDao.getInstance().getRelationById(modelId, relationId);
            // A relation that is missing for this model is skipped.
            if (relation == null) {
                continue;
            }
            int deleted = 0;
            for (Map.Entry<String, DimRelationEntry> entry : new DimRelation(modelId, relation).getDimMap().entrySet()) {
                // The slot column comes from the relation's own dimension list, never from input.
                String column = "f" + entry.getKey();
                DimRelationEntry relationEntry = entry.getValue();
                String sql;
                Object[] params;
                // Property-based slots keep only rows whose value is a value of that property.
                // Other slots keep only rows whose value is a member of the dimension.
                if (IDUtils.isNotEmptyLong(relationEntry.getPropertyId())) {
                    sql = "delete from t_eb_dimmemrel where frelationid = ? and not exists (select 1 from t_eb_custompropertyvalue v where v.fid = t_eb_dimmemrel."
                            + column + " and v.fproperty = ?)";
                    params = new Object[]{relationId, relationEntry.getPropertyId()};
                } else {
                    sql = "delete from t_eb_dimmemrel where frelationid = ? and not exists (select 1 from t_eb_member m where m.fid = t_eb_dimmemrel."
                            + column + " and m.fdimension = ?)";
                    params = new Object[]{relationId, relationEntry.getDimensionId()};
                }
                // DB.update returns the number of affected rows, which is summed across slots.
                deleted += DB.update(BgBaseConstant.epm, sql, params);
            }
            // If slot dim1 removes 0 rows and dim2 removes 3, deleted is 3 and the version goes up
            // once, not once per slot.
            if (deleted > 0) {
                log.info("dimension relation " + relationId + " removed " + deleted + " rows of deleted members");
                DB.update(BgBaseConstant.epm, "update t_eb_dimensionrelation set fversion = fversion + 1 where fid = ?", new Object[]{relationId});
            }
        }
    }
}
