/*
 * Defines tag prefixes for budget log lines and wraps a platform Log created for a given class. An
 * instance can build one timed, multi-line message: begin clears the buffer and starts both
 * clocks; each add appends a line with the milliseconds since the previous add or since begin; end
 * appends the total and a slowness marker, then writes everything as a single info entry. The
 * other logging methods put a tag in front of the message, and a null tag falls back to the
 * control tag. Elapsed times come from System.nanoTime and are truncated to whole milliseconds.
 */
package kd.epm.eb.common.utils;

import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 预算日志工具类
 *
 */
public class LogUtils {


    /**
     * 预算统一入口日志
     */
    public static final String BUDGET_LOG_TAG = "budget-log : ";
    /**
     * 预算olap日志
     */
    public static final String BGOLAP_LOG_TAG = "budget-olap-log : ";

    /**
     * 映射计算日志
     */
    public static final String BGRULE_LOG_TAG = "budget-bizrule-log : ";


    /**
     * 预占控制日志
     */
    public static final String BGCONTROL_LOG_TAG = "budget-control-log : ";


    /**
     * 锁定OAL日志
     */
    public static final String BGCONTROL_LOCK_LOG_TAG = "budget-control-lock-log : ";


    /**
     * 预占控制日志-预占写入明细表
     */
    public static final String BGCONTROL_WRITEOFF_LOG_TAG = "control-write-log : ";


    /**
     * 预算脚本日志
     */
    public static final String BGSCRIPT_LOG_TAG = "budget-script-log : ";


    /**
     * 预算数据日志
     */
    public static final String BGDATA_LOG_TAG = "budget-data-log : ";


    /**
     * 预算缓存日志
     */
    public static final String BGCACHE_LOG_TAG = "budget-cache-log : ";

    /**
     * 预算初始化日志（初始化投放）
     */
    public static final String BUDGET_MODEL_INIT_LOG = "budget-model-init-log : ";


    /**
     * 预算计算日志
     */
    public static final String BUDGET_CALC_LOG = "budget-calc-log : ";


    /**
     * 手工计算、重算异步计算日志标识符
     * :租户id:epm-saveReportCalBizRule:disOrgDim:返回的dispatch id
     */

    public static final String ASYNC_COMPOTE = ":epm-saveReportCalBizRule:";



    /**
    * advance imp retail add log tag
    */
    public static final String BUDGET_SHREK_LOG = "budget-shrek-log : ";

    /**
     * 币种转换
     */
    public static final String BG_CURRENCY_CONVERT_LOG = "bg-currency-convert-log : ";

    /**
     * 计算过程中的log
     */
    public static final String REPORT_OPER_TAG = "budget-oper-log : ";

    /**
     * 预算状态 更新
     */
    public static final String BUDGET_UPDATE_TAG = "budget-update-log : ";

    /**
     * 预算olap日志
     */
    public static final String BUDGET_OlAP_TAG_NEW = "budget-olap-log-new:";

    /**
     * 预算日志-滚动预算
     */
    public static final String BUDGET_ROLL_LOG = "budget-roll-log:";

    /**
     * 预算日志-CubeApi接入
     */
    public static final String CUBE_API_LOG = "budget-api-log:";

    public static final String BUDGET_UPGRADE_LOG = "budget-upgrade-log:";

    public static final String BUDGET_EXAMINE_LOG = "budget-examine_log:";

    public static final String MEMBER_QUOTE_LOG = "member-quote-log:";

    public static final String MEMBER_LOG = "member-log:";

    public static final String FACTORY_CHECK_LOG = "budget-factory-check-log:";



    /**
     * 预算控制异常警告
     */
    public static final String BGCONTROLWARNING_LOG_TAG = "budget-control-warning-log : ";

    /**
     * 树相关日志标识
     */
    public static final String TREE_LOG_TAG = "budget-tree-log : ";

    /**
     * 导出相关日志标识
     */
    public static final String EXPORT_LOG_TAG = "budget-export-log : ";

    /**
     * 预算表序列化相关日志标识
     */
    public static final String SERIALIZE_TAG = "budget-serialize-log : ";

    /**
     * 预算模板相关日志标识
     */
    public static final String TEMPLATE_TAG = "budget-template-log : ";

    /**
     * 预算-多维分析日志标识符
     */
    public static final String BUDGET_ANALYSE_TAG = "budget-analyse-log : ";

    /**
     * 预算-铁算项目 事务管理日志标识符
     */
    public static final String SHREK_TRAN_TAG = "shrek-trans-log : ";

    /**
     * Created per instance from the class passed to the constructor.
     */
    private Log log = null;
    /**
     * Holds one message between begin and end. begin clears it, so an instance can be reused for
     * the next sequence.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * begin holds the nanoTime start of the whole sequence. previous moves forward on each add to
     * measure the gap between steps.
     */
    private long begin;
    private long previous;

    // 5 10 15 秒，系统警告
    private static final long WARNING1 = 5000L;
    /**
     * Thresholds in milliseconds, checked against the total elapsed time in end.
     */
    private static final long WARNING2 = 10000L;
    private static final long WARNING3 = 15000L;
    private static final String WARNING1_INFO = "warning 1 script";
    private static final String WARNING2_INFO = "warning 2 script";
    private static final String WARNING3_INFO = "warning 3 script";


    public static LogUtils getInstance(Class<?> clazz) {
        // Each call builds a new instance, so callers do not share a buffer or timers.
        return new LogUtils(clazz);
    }

    public LogUtils(Class<?> clazz) {
        this.log = LogFactory.getLog(clazz);
    }

    private String getTag(String tag) {
        // A null tag falls back to BGCONTROL_LOG_TAG, so every message carries some prefix.
        return tag != null ? tag : BGCONTROL_LOG_TAG;
    }

    public void begin(String tag, String logStr) {
        this.begin = System.nanoTime();
        this.previous = begin;
        // Without this reset, a reused instance would repeat the text of the previous sequence.
        sb.setLength(0);
        sb.append(getTag(tag)).append(logStr).append("\r\n");
    }


    public void add(String logStr) {
        // The timestamp is taken before the append, and previous is then set to it. The next
        // step's interval therefore starts at this call.
        long time = System.nanoTime();
        sb.append(logStr).append("\r\n")
                .append(" use = ").append(use(previous)).append("ms.").append("\r\n");
        previous = time;
    }

    public void end(String logStr) {
        // Total time since begin, in whole milliseconds.
        long use = use(begin);
        sb.append(logStr)
                .append("\r\n");
        // Checked from the highest threshold down, so exactly one marker is added: 12000 ms gives
        // WARNING2_INFO and 4999 ms gives none.
        if (use >= WARNING3) {
            sb.append(WARNING3_INFO);
        } else if (use >= WARNING2) {
            sb.append(WARNING2_INFO);
        } else if (use >= WARNING1) {
            sb.append(WARNING1_INFO);
        }
        sb.append(" all use = ").append(use).append("ms.");
        // Written at info level even when a warning marker was added. The buffer is kept until the
        // next begin.
        log.info(sb.toString());
    }


    public void info(String tag, String logStr) {
        log.info(getTag(tag) + logStr);
    }

    public void error(String tag, Throwable ex) {
        log.error(getTag(tag), ex);
    }

    public void error(String tag, String logStr) {
        log.error(getTag(tag)+logStr);
    }

    public void error(String tag, String logStr, Throwable ex) {
        // With a null message only the tag is logged, together with the exception.
        if(logStr!= null){
            log.error(getTag(tag)+logStr, ex);
        }else{
            log.error(getTag(tag), ex);
        }
    }

    public void warn(String tag, Throwable ex) {
        // Checks the level first, so the tag string is only joined when warn output is on.
        if (log.isWarnEnabled()) {
            log.warn(getTag(tag), ex);
        }
    }

    public void warn(String tag, String logStr) {
        if (log.isWarnEnabled()) {
            log.warn(getTag(tag) + logStr);
        }
    }


    public void debug(String tag, String logStr) {
        if (log.isDebugEnabled()) {
            log.debug(getTag(tag) + logStr);
        }
    }

    public static long use(long begin) {
        // Truncates toward zero: 1,999,999 ns elapsed gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin);
    }


    public static long use(long begin, long end) {
        // Takes two nanoTime readings; end must be the later one for a positive result.
        return TimeUnit.NANOSECONDS.toMillis(end - begin);
    }

}
