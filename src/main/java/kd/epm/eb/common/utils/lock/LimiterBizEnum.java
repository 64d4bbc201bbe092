/*
 * Fixed list of rate-limited report operations, each pairing a limiter code with a display
 * description.
 */
package kd.epm.eb.common.utils.lock;

/**
 * 限流业务类型：code 为限流器的业务编码，desc 用于限流提示
 */
public enum LimiterBizEnum {

    REPORT_QUERY("report_query", "报表查询"),
    REPORT_OPEN("report_open", "报表打开"),
    REPORT_EXPORT("report_export", "报表导出");

    private final String code;
    private final String desc;

    LimiterBizEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
