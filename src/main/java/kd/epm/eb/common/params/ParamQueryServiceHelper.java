/*
 * Reads one model parameter's stored text from eb_modelparam and converts it. Every typed getter
 * goes through getString, so each call runs one query and nothing is cached. An unset parameter
 * gives null, false or 0, depending on the getter.
 */
package kd.epm.eb.common.params;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 体系(模型)参数查询: 参数值存于 eb_modelparam, 按模型id与参数编码(ParamEnum 名)查询.
 */
public class ParamQueryServiceHelper {

    private static final String ENTITY = "eb_modelparam";

    /**
     * 参数值文本, 未设置时返回 null
     */
    public static String getString(Long modelId, ParamEnum param) {
        // A null model id is queried as 0 rather than passed into the filter as null.
        QFilter filter = new QFilter("model", "=", modelId == null ? 0L : modelId);
        filter.and("number", "=", param.name());
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value", filter.toArray());
        return row == null ? null : row.getString("value");
    }

    /**
     * "true"(不区分大小写) 或 "1" 为真, 未设置为假
     */
    public static boolean getBoolean(Long modelId, ParamEnum param) {
        String value = getString(modelId, param);
        // Surrounding spaces are trimmed first. " TRUE " and "1" give true, while "yes" or "0"
        // give false.
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    /**
     * 整数参数, 未设置时为 0
     */
    public static int getInt(Long modelId, ParamEnum param) {
        String value = getString(modelId, param);
        // Non-numeric text such as "1.5" makes Integer.parseInt throw NumberFormatException. " 12
        // " gives 12.
        return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * JSON 参数, 未设置时返回 null
     */
    public static JSONObject getJSON(Long modelId, ParamEnum param) {
        String value = getString(modelId, param);
        return StringUtils.isEmpty(value) ? null : JSON.parseObject(value);
    }

    /**
     * JSON 参数中子参数 childKey 的 id, 未设置时返回 null
     */
    public static Long getChildLong(Long modelId, ParamEnum param, String childKey) {
        JSONObject json = getJSON(modelId, param);
        // An unset parameter and a missing or null child key both give null.
        if (json == null || json.get(childKey) == null) {
            return null;
        }
        return IDUtils.toLong(json.get(childKey));
    }
}
