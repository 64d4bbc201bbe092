/*
 * Decides whether a metric's data type holds numbers.
 */
package kd.epm.eb.common.utils;

import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * 度量(指标)工具
 */
public class MetricUtils {

    /**
     * 数值型度量: 未设置数据类型时按金额处理; 金额(1)、非货币数值(2)、比率(3)为数值型, 其余(文本、枚举、日期)不是
     */
    public static boolean isNumeric(String datatype) {
        // The empty check comes first, so a null or empty type counts as numeric without touching
        // the enum indexes.
        return StringUtils.isEmpty(datatype) || MetricDataTypeEnum.CURRENCY.getIndex().equals(datatype)
                || MetricDataTypeEnum.NONMONETARY.getIndex().equals(datatype) || MetricDataTypeEnum.RATE.getIndex().equals(datatype);
    }
}
