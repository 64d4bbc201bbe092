/*
 * Null-tolerant string checks and comparisons, where null counts as empty and two nulls count as
 * equal.
 */
package kd.epm.eb.common.utils;

/**
 * 字符串工具类（空值安全）.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // String.trim strips only characters up to U+0020, so a string of full-width spaces
        // (U+3000) is not blank.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }
}
