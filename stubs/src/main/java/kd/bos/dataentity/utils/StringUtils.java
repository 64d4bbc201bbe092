// Stand-in for the platform's string helpers of the data-entity layer: blank checks.
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
