package kd.epm.eb.common.dimension.dimensionrelation.dao;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 维度关系成员行（t_eb_dimmemrel）
 * Each row links one member (or property value) per relation dimension, in the columns dim1..dim4 of
 * the dimension's key, with its range and view, valid from startperiod to endperiod.
 */
public class DimMemRelDao {

    private static final String QUERY_SQL = "select fstartperiod startperiod, fendperiod endperiod, "
            + "fdim1 dim1, fdim1range dim1range, fdim1view dim1view, fdim2 dim2, fdim2range dim2range, fdim2view dim2view, "
            + "fdim3 dim3, fdim3range dim3range, fdim3view dim3view, fdim4 dim4, fdim4range dim4range, fdim4view dim4view "
            + "from t_eb_dimmemrel where frelationid = ? order by fid";

    private static final DimMemRelDao INSTANCE = new DimMemRelDao();

    public static DimMemRelDao getInstance() {
        return INSTANCE;
    }

    /**
     * 查询关系的成员行
     *
     * @param relationId 维度关系id
     */
    public DataSet queryDimMemRel(long relationId) {
        return DB.queryDataSet("queryDimMemRel", BgBaseConstant.epm, QUERY_SQL, new Object[]{relationId});
    }
}
