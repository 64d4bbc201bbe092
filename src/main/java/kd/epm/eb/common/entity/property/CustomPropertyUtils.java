/*
 * Decides whether a dimension may carry custom properties by checking its number against a fixed
 * set of system dimensions that may not.
 */
package kd.epm.eb.common.entity.property;

import java.util.EnumSet;
import java.util.Set;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 自定义属性工具
 */
public class CustomPropertyUtils {

    /**
     * 不能设置自定义属性的系统维度(时间、版本、数据类型、审计轨迹等固定维度)
     */
    private static final Set<SysDimensionEnum> NO_PROPERTY_DIMS = EnumSet.of(SysDimensionEnum.Year, SysDimensionEnum.Period,
            SysDimensionEnum.BudgetPeriod, SysDimensionEnum.Version, SysDimensionEnum.Currency, SysDimensionEnum.DataType,
            SysDimensionEnum.AuditTrail, SysDimensionEnum.Metric, SysDimensionEnum.Scenario, SysDimensionEnum.Process,
            SysDimensionEnum.Sandbox);

    /**
     * 维度是否可以有自定义属性：组织、科目、变动类型、往来组织、项目及自定义维度
     */
    public static boolean hasCustomProperty(String dimNumber) {
        // A null number is treated as not allowed.
        if (dimNumber == null) {
            return false;
        }
        // Each excluded dimension's number is compared exactly and case-sensitively. Any number
        // outside the set, including a custom dimension's, returns true.
        for (SysDimensionEnum dim : NO_PROPERTY_DIMS) {
            if (dim.getNumber().equals(dimNumber)) {
                return false;
            }
        }
        return true;
    }
}
