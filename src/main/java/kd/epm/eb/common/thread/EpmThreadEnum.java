/*
 * Declares the named thread pools, each with a pool name, a configuration key, an app id, default
 * core and max sizes, and a flag for whether the pool is fixed. EpmThreadPoolService uses a
 * constant's pool name as its cache key and builds platform pools from its app id. It reads the
 * configuration key for size overrides, falls back to the default sizes, and uses the flag to
 * choose how a changed configuration value is parsed. getEnumByPoolName maps a pool name back to
 * its constant.
 */
package kd.epm.eb.common.thread;

/**
 * @Description 线程池枚举
 */
public enum EpmThreadEnum {

    /**
     * Pools flagged true have equal core and max sizes, and a changed configuration value for them
     * is parsed as a single integer, e.g. "32" sets both sizes to 32.
     */
    BUDGET_COMMON("epm_budget-comm", "epm.eb.budget.thread.size", "bgmd", 16, 16, true),
    RULE_EXECUTION("epm_ruleExecution", "epm.eb.rule.thread.size", "bgmd", 16, 16, true),
    RULE_CALL_EXECUTION("epm_call_ruleExecution", "epm.eb.rule.call.thread.size", "bgmd", 16, 16, true),
    RULE_EXECUTION_LOG("epm_ruleExecution_log", "epm.eb.rule.thread.log.size", "bgmd", 8, 8, true),
    RULE_EXECUTION_TRUST_CELL("epm_ruleExecution_getTrustCell", "epm.eb.rule.thread.trust.cell.size", "bgmd", 16, 16, true),
    RULE_EXECUTION_BIND_CELL("epm_ruleExecution_bindCell", "epm.eb.rule.thread.bind.cell.size", "bgmd", 16, 16, true),
    RULE_EXECUTION_CACHE("epm_ruleExecution_cache", "epm.eb.rule.thread.cache.size", "bgmd", 16, 16, true),
    RULE_HANDLE("epm_rule_handle", "epm.eb.rule.thread.handle.size", "bgmd", 16, 16, true),
    RULE_MIDDLE("epm_middle", "epm.eb.rule.thread.middle.size", "bgmd", 16, 16, true),
    /**
     * Flagged false, so a changed configuration value may be either "core|max" or a single number;
     * a single number sets both sizes, e.g. "2" gives 2 and 2.
     */
    RULE_CASE_EXEC_CONSUMER("epm_rule_case_exec_consumer", "epm.eb.rule.thread.case.execConsumer.size", "bgmd", 1, 1, false),
    EPM_QUERY_DATA("epm_query_data", "epm.eb.query.thread.size", "bgmd", 16, 16, true),
    /**
     * The only constant whose default core (2) and max (4) differ; a configured "3|6" makes the
     * listener set core 3 and max 6.
     */
    COMM_EXECUTE("epm_comm_execute", "epm.eb.comm.thread.size", "bgmd", 2, 4, false),
    REPORT_EXPORT("epm_export_data", "epm.eb.report.export.thread.size", "bgmd", 1, 1, false),
    REPORT_EXPORT_EXECUTE("epm_export_execute_data", "epm.eb.report.export.execute.thread.size", "bgmd", 1, 1, false),
    REPORT_IMPORT("epm_import_data", "epm.eb.report.import.thread.size", "bgmd", 1, 1, false),
    //高优先级，消费者
    DISTRIBUTE_TASK_HIGH_CONSUMER("epm_distribute_task_high_consumer", "epm.eb.distribute.task.high.thread.size", "bgmd", 1, 1, false),
    //普通优先级，消费者
    DISTRIBUTE_TASK_NORMAL_CONSUMER("epm_distribute_task_normal_consumer", "epm.eb.distribute.task.normal.thread.size", "bgmd", 1, 1, false);

    private final String poolName;
    private final String mcKey;
    private final String appId;
    private final int corePoolSize;
    private final int maxPoolSize;
    private final boolean fixedThreadPool;

    /**
     * Every field is final and set once here, so each constant's settings never change at runtime;
     * sizes are changed only through configuration.
     */
    EpmThreadEnum(String poolName, String mcKey, String appId, int corePoolSize, int maxPoolSize, boolean fixedThreadPool) {
        this.poolName = poolName;
        this.mcKey = mcKey;
        this.appId = appId;
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.fixedThreadPool = fixedThreadPool;
    }

    public String getPoolName() {
        return poolName;
    }

    public String getMcKey() {
        return mcKey;
    }

    public String getAppId() {
        return appId;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public boolean isFixedThreadPool() {
        return fixedThreadPool;
    }

    /**
     * A linear, case-insensitive scan over all constants: "EPM_QUERY_DATA" returns EPM_QUERY_DATA.
     * A null argument or a name that no constant has returns null, so callers must handle null.
     */
    public static EpmThreadEnum getEnumByPoolName(String poolName) {
        if (poolName == null) {
            return null;
        }
        for (EpmThreadEnum _enum : values()) {
            if (_enum.getPoolName().equalsIgnoreCase(poolName)) {
                return _enum;
            }
        }
        return null;
    }
}
