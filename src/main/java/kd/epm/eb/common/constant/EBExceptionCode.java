/*
 * Holds error-code strings, each made of EB, a two-digit group and a four-digit number. The groups
 * are 09 for budget-control checks, 03 for data quality checks, 04 for OLAP and cube services, and
 * 05 for examine checks, with 06 and 07 holding single codes. Only string constants are declared.
 */
package kd.epm.eb.common.constant;

/**
 * final, so the class cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, and it has no instance members.
 */
public final class EBExceptionCode {

    //超预算
    public static final String BEYOND_BUDGET = "EB090001";
    //校验控制规则中的自定义属性
    public static final String CONTROL_RULE_CUSTOM_PROPERTY_CHECK = "EB090002";
    //EB03000
    /** 数据质量检查（模型逻辑校验）**/
    public static final String DATA_CHECK ="EB030001";

    //EB04000
    //EB04+000  OLAP 报错
    public static final String OLAP_SERVICE_CODE = "EB04";
     //EB04+0001~0099  OLAP报错码最外层
    public static final String OLAP_SERVICE_TOP = "EB040001";
    //	EB04+0001~0010 OLAP报错码(二层)  //同运管过滤，「EB04+101~0109」
    public static final String OLAP_SERVICE_CHECK = "EB040002";
    //EB04+0002~0003 (国内的未使用)
    public static final String OLAP_SERVICE_ERROR = "EB040003";
    // EB04+0050~0099 数据解析 同运管(「EB04+050~9999」)
    public static final String OLAP_EXPRESSION_PARSE_ERROR = "EB040050";
    //EB0+100~9999 数据集执行报错码
    public static final String OLAP_EXPRESSION_EXECUTE_ERROR = "EB040100";
    // EB04+501~9999 OLAP API接口错误
    public static final String SHREK_SERVICE_CUBE_ERROR = "EB040501";
    //EB04+511~9999 维度相关服务错误码
    public static final String SHREK_SERVICE_DIMENSION_ERROR = "EB040511";
    // EB04+521~9999 成员相关服务错误码 同运管(「EB04+060~9999」)
    public static final String SHREK_SERVICE_MEMBER_ERROR = "EB040521";
    // EB04+551~9999 查询相关服务错误码 同运管(「EB04+070~9999」)
    public static final String SHREK_SERVICE_QUERY_ERROR = "EB040551";
    // EB04+561~9999 保存相关服务错误码
    public static final String SHREK_SERVICE_SAVE_ERROR = "EB040561";

    public static final String OUT_OF_RANGE = "EB060001";



    //EB07000
    public static final String AUDIT_ADJUST = "EB070001";

    /**
     * Starts with OLAP_SERVICE_CODE (EB04) like the other EB04 codes, so a prefix test on EB04
     * also matches this transaction query code.
     */
    public static final String SHREK_SERVICE_TRANSACTION_QUERY_ERROR = "EB040900";

    /**
     * Examine codes run consecutively from EB050001 to EB050006.
     */
    public static final String EXAMINE_CHECKTYPE_NULL = "EB050001";
    public static final String EXAMINE_DEVIATION_NULL = "EB050002";
    public static final String EXAMINE_CHECKBEHAVIOR_NULL = "EB050003";
    public static final String EXAMINE_CALCULA_ERROR = "EB050004";
    public static final String EXAMINE_DATA_RANGE_NULL = "EB050005";
    public static final String EXAMINE_DATA_RANGE_TOO_LARGE = "EB050006";

}
