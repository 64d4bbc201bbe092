// Stand-in for the platform's string helpers (null-safe checks).
package kd.bos.util;

/**
 * Null-safe checks; blank also counts strings that trim() empties.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
