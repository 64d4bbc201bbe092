/*
 * Names page-cache keys for float members, float total titles and float row sequences of report
 * areas.
 */
package kd.epm.eb.common.constant;

public class ReportConstant {

    public static final String REPORT_AREA_FLOAT_MEMBERS = "areaFloatMembers";
    /**
     * Each cache variant is its base value plus a cache suffix, such as areaFloatMembers to
     * areaFloatMembers_cache.
     */
    public static final String REPORT_AREA_FLOAT_MEMBERS_CACHE = "areaFloatMembers_cache";
    public static final String FLOAT_TOTAL_TITLE_INFO_CACHE = "floatTotalTitleInfoCache";
    public static final String TEMPLATE_AREA_FLOAT_TOTAL_TITLE_CACHE = "templateAreaFloatTotalCache";
    public static final String FLOAT_ROW_SEQ_INFO_CACHE = "floatRowSeqInfoCache";
    public static final String TEMPLATE_FLOAT_ROW_SEQ_INFO_CACHE = "templateFloatRowSeqInfoCache_cache";
}
