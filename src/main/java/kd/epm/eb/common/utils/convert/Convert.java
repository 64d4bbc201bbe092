/*
 * Converts arbitrary values to target types, handling exact type matches directly and routing
 * everything else through toBigDecimal, which maps Boolean to 1 or 0 and otherwise defers to
 * ConvertUtils.toDecimal.
 */
package kd.epm.eb.common.utils.convert;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.epm.eb.common.utils.ConvertUtils;

/**
 * 宽松类型转换：把任意值转换为目标类型，无法转换时返回 null（或给定的默认值）.
 */
public class Convert {

    public static String toStr(Object value) {
        return value == null ? null : value.toString();
    }

    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return ConvertUtils.toDecimal(value);
    }

    public static Double toDouble(Object value) {
        // Double returns as is and other Number types use doubleValue, so only non-numbers reach
        // the decimal conversion.
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        BigDecimal decimal = toBigDecimal(value);
        return decimal == null ? null : decimal.doubleValue();
    }

    public static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        // Whole-number types convert directly; BigDecimal, Double and Float go through BigDecimal,
        // whose longValue drops any fraction toward zero, so a decimal 3.7 becomes 3 and -3.7
        // becomes -3.
        if (value instanceof Number && !(value instanceof BigDecimal) && !(value instanceof Double)
                && !(value instanceof Float)) {
            return ((Number) value).longValue();
        }
        BigDecimal decimal = toBigDecimal(value);
        return decimal == null ? null : decimal.longValue();
    }

    public static Integer toInt(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Non-Integer values go through toLong, and intValue keeps only the low 32 bits of that
        // long.
        Long longValue = toLong(value);
        return longValue == null ? null : longValue.intValue();
    }

    public static BigInteger toBigInteger(Object value) {
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        }
        BigDecimal decimal = toBigDecimal(value);
        return decimal == null ? null : decimal.toBigInteger();
    }

    /**
     * true/false（忽略大小写）、yes/no、1/0 以及数字（非 0 为 true）；其它返回 null
     */
    public static Boolean toBool(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 and -1 both give true.
            return ((Number) value).doubleValue() != 0;
        }
        String str = value.toString().trim().toLowerCase();
        // Text is trimmed and lower-cased first, so " YES " and "True" match the cases below.
        switch (str) {
            case "true":
            case "yes":
            case "y":
            case "1":
                return Boolean.TRUE;
            case "false":
            case "no":
            case "n":
            case "0":
                return Boolean.FALSE;
            default:
                // Other text counts as a number only if ConvertUtils.toDecimal reads it, and then
                // its sign decides, e.g. "2.5" gives true; otherwise the result is null.
                BigDecimal decimal = ConvertUtils.toDecimal(str);
                return decimal == null ? null : decimal.signum() != 0;
        }
    }

    public static boolean toBool(Object value, boolean defaultValue) {
        Boolean bool = toBool(value);
        return bool == null ? defaultValue : bool;
    }
}
