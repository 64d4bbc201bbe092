/*
 * Treats null and 0 alike as an absent id in every check, and converts loose values into a Long
 * that is never null.
 */
package kd.epm.eb.common.utils;

import java.util.Objects;

import kd.epm.eb.common.utils.convert.Convert;

/**
 * 主键（long 型 id）工具类：null 与 0 都表示“没有 id”.
 */
public class IDUtils {

    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    public static boolean isNotEmptyLong(Long id) {
        return !isNull(id);
    }

    /**
     * 转换为 Long；null、空串或无法转换的值返回 0
     */
    public static Long toLong(Object value) {
        // Strings are trimmed first so padded text such as " 12 " can convert; a null from
        // Convert.toLong becomes 0, the same absent-id value that isNull tests for.
        Long id = Convert.toLong(value instanceof String ? ((String) value).trim() : value);
        return id == null ? 0L : id;
    }

    public static boolean equals(Long id1, Long id2) {
        return Objects.equals(id1, id2);
    }
}
