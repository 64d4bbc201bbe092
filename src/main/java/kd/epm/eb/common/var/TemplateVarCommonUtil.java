/*
 * Checks in the database whether a member number is a report variable defined on the named
 * dimension.
 */
package kd.epm.eb.common.var;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 模板变量工具
 */
public class TemplateVarCommonUtil {

    /**
     * 编码是否为该维度的报表变量(t_eb_reportvar)
     *
     * @param memberNumber    成员编码
     * @param dimensionNumber 维度编码
     * @return 是否变量
     */
    public static boolean checkIsVar(String memberNumber, String dimensionNumber) {
        if (memberNumber == null || dimensionNumber == null) {
            // Null input returns false without running the query.
            return false;
        }
        String sql = "select v.fid from t_eb_reportvar v inner join t_eb_dimension d on d.fid = v.fdimensionid where v.fnumber = ? and d.fnumber = ?";
        try (DataSet ds = DB.queryDataSet("checkIsVar", BgBaseConstant.epm, sql, new Object[]{memberNumber, dimensionNumber})) {
            // Only existence matters, so the first row is enough; the DataSet is closed on return.
            return ds.hasNext();
        }
    }
}
