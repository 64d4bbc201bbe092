/*
 * Loads a business model's report variables keyed by number, and resolves a variable to its member
 * numbers from a caller-supplied nested map.
 */
package kd.epm.eb.common.var;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.variable.VariableDto;

/**
 * 报表变量工具
 */
public class ReportVarUtil {

    /**
     * 查询业务模型的全部报表变量（t_eb_reportvar）
     *
     * @param bizModelId 业务模型id
     * @return 变量编码 -> 变量
     */
    public static Map<String, VariableDto> queryAllVariable(Long bizModelId) {
        Map<String, VariableDto> variableMap = new LinkedHashMap<>(16);
        // Rows come sorted by number, and the LinkedHashMap keeps that order; a repeated number
        // replaces the earlier value but keeps its first position.
        String sql = "select fnumber, fdimensionid from t_eb_reportvar where fbizmodelid = ? order by fnumber";
        // Try-with-resources closes the DataSet even if reading a row fails; no rows gives an
        // empty map.
        try (DataSet rows = DB.queryDataSet("queryAllVariable", BgBaseConstant.epm, sql, new Object[]{bizModelId})) {
            for (Row row : rows) {
                VariableDto variableDto = new VariableDto();
                variableDto.setNumber(row.getString("fnumber"));
                variableDto.setDimensionId(row.getLong("fdimensionid"));
                variableMap.put(variableDto.getNumber(), variableDto);
            }
        }
        return variableMap;
    }

    /**
     * 变量代表的真实成员编码：varValues 为 维度编码 -- 变量编码 -- 成员编码
     *
     * @param noValueMessage 变量没有值时的提示(抛出)
     * @return 成员编码
     */
    public static Set<String> getRealDimByVar(Long modelId, String varNumber, String dimensionNumber,
                                              Map<String, Map<String, Set<String>>> varValues, String noValueMessage,
                                              DynamicObjectCollection varList) {
        // A missing dimension, a missing variable or an empty member set all raise KDBizException
        // with noValueMessage.
        Map<String, Set<String>> dimValues = varValues == null ? null : varValues.get(dimensionNumber);
        Set<String> values = dimValues == null ? null : dimValues.get(varNumber);
        if (values == null || values.isEmpty()) {
            throw new KDBizException(noValueMessage);
        }
        // The set held inside varValues is returned itself, so changes made by the caller show up
        // in that map.
        return values;
    }
}
