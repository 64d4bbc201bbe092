/*
 * Reads and writes named settings kept in table t_eb_param (fnumber to fvalue), caching each value
 * for ten minutes under a key prefixed EPM_SYSTEM_PARAMS so repeated reads avoid the database. The
 * typed loaders all go through loadBgParam and then parse the text or apply a default. saveBgParam
 * updates or inserts a row and evicts the cache entry, so the next read sees the new value. A few
 * switches are instead read once from JVM system properties at class load, and getParamValue
 * returns fixed values without any lookup.
 */
package kd.epm.eb.common.utils.param;

import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;

import org.jetbrains.annotations.NotNull;

public class BgParamUtils {

    private static final Log log = LogFactory.getLog(BgParamUtils.class);


    public final static String PARAM_CACHE_LEVEL = "PARAM_CACHE_LEVEL";

    /**
     * Fixed cache level that getParamValue returns.
     */
    public final static String PARAM_CACHE_LEVEL_VALUE = "2";

    public final static String EPM_PARAM_VERSIONCOPY_LOG = "OPEN_COPY_LOG";

    /**
     * Only PARAM_CACHE_LEVEL has a value here, "2"; any other key, or an empty key, gives null,
     * and nothing is read from the database.
     */
    public static String getParamValue(String paramKey) {
        if (StringUtils.isEmpty(paramKey)) {
            return null;
        }
        String value = null;

        switch (paramKey) {
            case PARAM_CACHE_LEVEL:
                value = PARAM_CACHE_LEVEL_VALUE;
                break;
        }

        return value;
    }


    /**
     * With the fixed value above this returns 2; the fallback of 1 applies only if the text fails
     * to parse as an integer.
     */
    public static int getCacheOrgLevel() {
        int level = 1;
        String levelStr = getParamValue(PARAM_CACHE_LEVEL);
        if (StringUtils.isEmpty(levelStr)) {
            levelStr = PARAM_CACHE_LEVEL_VALUE;
        }
        try {
            level = Integer.parseInt(levelStr);
        }
        catch (Throwable ex) {
            log.warn("trans cache org level error:", ex);
        }

        return level;
    }


    private static final String EPM_BUDGET_REMOVE_DATA = "EPM_BUDGET_REMOVE_DATA";
    /**
     * 是否删除预算冗余数据；如果不想删除可设置系统属性“EPM_BUDGET_REMOVE_DATA=false”，默认true
     */
    private static final boolean removeBudgetData =
            Boolean.parseBoolean(
                    System.getProperty(EPM_BUDGET_REMOVE_DATA, "true"));

    /**
     * The flag is read once at class load, so changing the property later has no effect. Because
     * Boolean.parseBoolean is used, any value other than true (ignoring case), such as 0 or no,
     * disables it.
     */
    public static boolean isRemoveBudgetData() {
        return removeBudgetData;
    }

    private static final String EPM_BUDGET_DATA_LOG = "EPM_BUDGET_DATA_LOG";
    /**
     * 是否记录数据操作日志，如果不想记录可设置系统属性“EPM_BUDGET_DATA_LOG=false”，默认true
     */
    private static final boolean writeDataOperationLog =
            Boolean.parseBoolean(
                    System.getProperty(EPM_BUDGET_DATA_LOG, "true"));

    /**
     * Follows the same rules as isRemoveBudgetData, using property EPM_BUDGET_DATA_LOG.
     */
    public static boolean isWriteDataOperationLog() {
        return writeDataOperationLog;
    }


    /**
     * Keys from here down are fnumber values in t_eb_param, read through loadBooleanParam,
     * loadIntParam or loadStringParam.
     */
    public final static String EPM_PARAM_SQL_LOW_MYSQL = "SQL_LOW_MYSQL";


    /** SQL 单次查询语句数量 */
    public final static String EPM_PARAM_SQL_PARAM_SIZE = "SQL_PARAM_SIZE";

    /**
     * 报表查询过程日志记录
     */
    public static final String EPM_PARAM_OPEN_REPORT_LOG = "OPEN_REPORT_LOG";

    /**
     * 维度f7查询过程日志记录
     */
    public static final String EPM_PARAM_OPEN_F7_LOG = "OPEN_F7_LOG";


    /**
     * 成员选择器优化树
     */
    public static final String EPM_PARAM_OPEN_F7_OPTIMIZE_TREE = "OPEN_F7_OPTIMIZE_TREE";


    /**
     * 审批过程日志记录
     */
    public static final String EPM_PARAM_EXAMINE_LOG = "OPEN_EXAMINE_LOG";

    /**
     * 拆分单据过程日志记录
     */
    public static final String EPM_PARAM_SPLIT_BILL_LOG = "OPEN_SPLIT_BILL_LOG";


    /**
     * 结转过程日志记录
     */
    public static final String EPM_PARAM_ROLL_LOG = "OPEN_ROLL_LOG";

    public static final String EPM_PARAM_SHREK_META_SIZE = "SHREK_META_SIZE";

    /**
     * 执行分析(分析单)返回列的最大值（也是执行分析最大支持维度数）
     */
    public static final String EPM_PARAM_EXECUTE_ANALYSE_COL_MAXSIZE = "EXECUTE_ANALYSE_COL_MAXSIZE";

    /**
     * 平衡检查(参数)最大成员数
     */
    public static final String EPM_PARAM_BALANCE_CHECK_MEMBER_MAXSIZE = "BALANCE_CHECK_MEMBER_MAXSIZE";


    /**
     * 是否启用OrFilter
     */
    public static final String IS_ENABLE_ORFILTER = "IS_ENABLE_ORFILTER";

    /**
     * 调用 query-rule-api 接口权限
     */
    public static final String DIM_RELATION_API_PERM = "DIM_RELATION_API_PERM";

    /**
     * 调用 query-member-api 接口权限
     */
    public static final String DIM_MEMBER_API_PERM = "DIM_MEMBER_API_PERM";

    /**
     * 数据分析查询SQL语句配置参数，最大支持分析维度
     */
    public static final String EPM_PARAM_DATA_ANALYSE_QUERY_MAXSIZE = "DATA_ANALYSE_QUERY_MAXSIZE";
    /**
     * 多线程查询时, 每个线程最少查询多少行
     * 如果查询后的数据量低于此值, 则启用单线程查询
     */
    public static final String EPM_PARAM_DATA_QUERY_MIN_ROWS = "DATA_QUERY_MIN_ROWS";
    /**
     * 多线程查询时, 最大线程数
     */
    public static final String EPM_PARAM_DATA_QUERY_THREAD_SIZE = "DATA_QUERY_THREAD_SIZE";


    /**
     * 联动审批单据数量阀值
     */
    public static final String ADJUST_BILL_AUDIT_MAXSIZE = "ADJUST_BILL_AUDIT_MAXSIZE";

    /**
     * 联动审批
     */
    public static final String ADJUST_BILL_UNAUDIT = "ADJUST_BILL_UNAUDIT";

    /**
     * 执行提交提示多长时间后跳转到查看进度界面
     */
    public static final String EPM_EXAMINE_CHECK_TIME_OUT_SIZE = "EPM_EXAMINE_CHECK_TIME_OUT_SIZE";

    /**
     * 新建报表时创建数据集时维度最大值
     */
    public static final String EPM_PARAM_DATASET_MAX_DIM_SIZE = "DATASET_MAX_DIM_SIZE";

    /**
     *   维度加载过滤时，性能优化配置，超过配置的维度，就进行简易数据查询
     */
    public static final String EPM_PARAM_MEMBER_F7_FILTER_SIZE = "MEMBER_F7_FILTER_SIZE";

    /**
     * sheet启用单元格加载--过滤编码带数字0成员
     */
    public static final String EPM_PARAM_MEMBER_CHECK_SHOW_NUMBER_ONLY_ONE = "MEMBER_CHECK_SHOW_NUMBER_ONLY_ONE";


    /**
     * OPENAPI接口查询维度数据单次返回最大的数据量
     */
    public static final String EPM_PARAM_OPENAPI_QUERY_DATA_MAXSIZE = "OPENAPI_QUERY_DATA_MAXSIZE";

    /**
     * 影响关系刷新超时时间
     */
    public static final String EPM_PARAM_RELATION_REFRESH_GRAPH_TIME_OUT = "RELATION_REFRESH_GRAPH_TIME_OUT";

    /**
     *
     * 是否启用外挂Excel服务
     */
    public static final String EPM_PARAM_REPORT_FLOAT_SERVICE = "REPORT_FLOAT_SERVICE";

    /**
     * 批量查询数据时, 按报表数量线程池分批
     */
    public static final String EPM_PARAM_TASK_MONITOR_ASYNC_WHEN_REPORT_COUNT = "EPM_PARAM_TASK_MONITOR_ASYNC_WHEN_REPORT_COUNT";

    /**
     * 控制科目执行分析处理优化:
     * 启用分组
     */
    public static final String EXECUTE_ANALYSE_DEAL_GROUP_CONTROL_ACCOUNT = "EXECUTE_ANALYSE_DEAL_GROUP_CONTROL_ACCOUNT";


    /**
     * True when the stored text is true in any letter case, or exactly 1; a missing row, an empty
     * value or a failed lookup gives false.
     */
    public static boolean loadBooleanParam(String paramKey) {
        boolean re = false;
        String cacheValue = loadBgParam(paramKey);
        if (StringUtils.isNotEmpty(cacheValue)) {
            re = Boolean.parseBoolean(cacheValue) || StringUtils.equals("1", cacheValue);
        }
        return re;
    }

    /**
     * Like the one-argument form, but a missing, empty or failed value yields defaultValue; a
     * stored value such as yes still gives false rather than the default.
     */
    public static boolean loadBooleanParam(String paramKey, boolean defaultValue) {
        boolean re;
        String cacheValue = loadBgParam(paramKey);
        if (StringUtils.isNotEmpty(cacheValue)) {
            re = Boolean.parseBoolean(cacheValue) || StringUtils.equals("1", cacheValue);
        } else {
            re = defaultValue;
        }
        return re;
    }

    public static String loadStringParam(String paramKey) {
        return loadBgParam(paramKey);
    }

    /**
     * The result, default included, is clamped to the range, and reversed bounds are swapped
     * first. Example with default 10 and range 1 to 100: stored 500 gives 100, stored abc logs a
     * warning and gives 10, and a missing row gives 10.
     */
    public static int loadIntParam(String paramKey, int defaultValue, int min, int max) {
        int re = defaultValue;
        String cacheValue = loadBgParam(paramKey);
        if (StringUtils.isNotEmpty(cacheValue)) {
            try {
                re = Integer.parseInt(cacheValue);
            } catch (NumberFormatException ex) {
                log.warn(CommonServiceHelper.getStackTraceStr(ex));
            }
        }
        if (min > max) {
            int swap = min;
            min = max;
            max = swap;
        }
        re = Math.max(min, Math.min(max, re));
        return re;
    }

    /**
     * 从系统参数表中查询参数值, 避免直接查询带来的 DB 负载
     * 启用缓存
     * 查询不到时: 记录一条日志
     *
     * @param paramKey 参数 key
     * @return 如果查询不到, 返回空字符串; 参数 key 为空或查询出错时返回 null
     */
    @SuppressWarnings("deprecation")
    private static String loadBgParam(String paramKey) {
        if (StringUtils.isEmpty(paramKey))
            return null;
        String cacheKey = getCacheKey(paramKey);
        String paramValue = Cache.get().get(cacheKey);
        // A cached empty string is a remembered miss, so only null from the cache triggers a
        // query.
        if (paramValue == null) {

            try {
                SqlBuilder sql = new SqlBuilder();
                sql.append("select fid, fvalue from t_eb_param where fnumber = ?", paramKey);
                try (DataSet ds = DB.queryDataSet("queryParams", BgBaseConstant.epm, sql)) {
                    // If fnumber repeats, only the first matching row is used.
                    if (ds != null && ds.hasNext()) {
                        Row row = ds.next();
                        paramValue = row.getString("fvalue");
                    }
                }

                // Caching the empty string keeps lookups of absent keys off the database for the
                // ten-minute lifetime.
                if (paramValue == null) {
                    paramValue = "";
                    log.warn("queryParams-paramKey is null." + paramKey);
                }

                Cache.get().set(cacheKey, paramValue, 10, TimeUnit.MINUTES);
            } catch (Exception ex) {
                // On a query failure nothing is cached and null is returned, so the next call
                // queries again.
                log.error("queryParams-error:", ex);
            }

        }
        return paramValue;
    }


    /**
     * Returns the result of DB.execute for the update or insert, and a new row gets its id from
     * DBServiceHelper.genGlobalLongId. Evicting the cache after the write stops readers of this
     * cache from seeing the old value for up to ten minutes.
     */
    public static boolean saveBgParam(@NotNull String paramKey, String paramValue) {
        boolean exist = false;
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid from t_eb_param where fnumber = ?", paramKey);
        try (DataSet ds = DB.queryDataSet("queryParams", BgBaseConstant.epm, sql)) {
            if (ds != null && ds.hasNext()) {
                exist = true;
            }
        }

        sql = new SqlBuilder();
        if (exist) {
            sql.append("UPDATE T_EB_PARAM SET FVALUE = ? WHERE FNUMBER = ?", paramValue, paramKey);
        } else {
            sql.append("INSERT INTO T_EB_PARAM (FID, FVALUE, FNUMBER) VALUES (?,?,?)", DBServiceHelper.genGlobalLongId(), paramValue, paramKey);
        }
        boolean update = DB.execute(BgBaseConstant.epm, sql);
        Cache.get().remove(getCacheKey(paramKey));
        return update;
    }

    /**
     * Example: SQL_PARAM_SIZE maps to EPM_SYSTEM_PARAMS-SQL_PARAM_SIZE.
     */
    private static String getCacheKey(String paramKey) {
        return "EPM_SYSTEM_PARAMS" + "-" + paramKey;
    }

    /**
     * Needed after t_eb_param is changed by other means, since otherwise loadBgParam keeps the old
     * value until its ten-minute entry expires.
     */
    public static void clearCache(String paramKey) {
        Cache.get().remove(getCacheKey(paramKey));
    }


}
