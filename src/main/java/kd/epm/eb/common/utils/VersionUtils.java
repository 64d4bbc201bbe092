/*
 * Compares dotted version strings segment by segment as numbers, treating blank versions as lowest
 * and missing segments as zero.
 */
package kd.epm.eb.common.utils;

/**
 * 版本号工具类：按“.”分段逐段比较数字.
 */
public class VersionUtils {

    /**
     * 比较版本号
     * @param current  当前版本，如 "2.10.1"；为空时视为低于任何版本
     * @param required 要求的版本，如 "2.8.3"
     * @return 当前版本高于返回正数，相同返回 0，低于返回负数
     */
    public static int compareVersion(String current, String required) {
        if (StringUtils.isBlank(current)) {
            return StringUtils.isBlank(required) ? 0 : -1;
        }
        if (StringUtils.isBlank(required)) {
            return 1;
        }
        // Segments compare as numbers, not text: "2.10.1" against "2.8.3" ties on 2, then 10 > 8
        // returns a positive value; split drops trailing empty parts, so "2.8." reads as "2.8".
        String[] curParts = current.trim().split("\\.");
        String[] reqParts = required.trim().split("\\.");
        int length = Math.max(curParts.length, reqParts.length);
        for (int i = 0; i < length; i++) {
            // A missing segment counts as 0, so "2.8" equals "2.8.0".
            int cur = i < curParts.length ? parseSegment(curParts[i]) : 0;
            int req = i < reqParts.length ? parseSegment(reqParts[i]) : 0;
            if (cur != req) {
                return Integer.compare(cur, req);
            }
        }
        return 0;
    }

    /**
     * 取分段开头的数字，如 "3-SNAPSHOT" 取 3；没有数字时为 0
     */
    private static int parseSegment(String segment) {
        int end = 0;
        while (end < segment.length() && Character.isDigit(segment.charAt(end))) {
            end++;
        }
        // At most the first 9 digits are parsed, which stays below Integer.MAX_VALUE, so
        // "1234567890" reads as 123456789 instead of overflowing; a segment such as "v2" or ""
        // gives 0.
        return end == 0 ? 0 : Integer.parseInt(segment.substring(0, Math.min(end, 9)));
    }
}
