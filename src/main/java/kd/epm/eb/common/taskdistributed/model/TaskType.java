/*
 * Lists the kinds of distributed task, each bound to the class names of its splitter and executor,
 * a retry flag, a maximum retry count and a timeout value. createTask turns a constant into a new
 * MasterTask of that type, and find resolves a constant from its name.
 */
package kd.epm.eb.common.taskdistributed.model;

/**
 * 任务类型
 * 定义各类任务的拆分器、执行器、重试及超时配置
 */
public enum TaskType {
    // 报表导出任务
    REPORT_EXPORT(
            "kd.epm.eb.formplugin.report.excel.distask.ReportExportSplitter",
            "kd.epm.eb.formplugin.report.excel.distask.ReportExportExecutor", false, 0, 1200),

    REPORT_EXPORT_ORG(
            "kd.epm.eb.formplugin.report.excel.distask.ReportExportOrgSplitter",
            "kd.epm.eb.formplugin.report.excel.distask.ReportExportOrgExecutor", false, 0, 3600),

    RULE_TASK(
            "kd.epm.eb.formplugin.ruleexec.task.RuleTaskSplitter",
            "kd.epm.eb.formplugin.ruleexec.task.RuleTaskExecutor", false, 0, 630),

    ;

    /**
     * Held as class-name strings rather than Class objects, so this enum has no compile-time
     * dependency on those classes.
     */
    private final String splitter;
    private final String executor;
    private final boolean canRetry;
    private final int maxRetry;
    private final int timeout;


    /**
     * All three constants are declared with canRetry false and maxRetry 0; they differ only in
     * class names and timeout.
     */
    TaskType(String splitter, String executor, boolean canRetry, int maxRetry, int timeout) {
        this.splitter = splitter;
        this.executor = executor;
        this.canRetry = canRetry;
        this.maxRetry = maxRetry;
        this.timeout = timeout;
    }

    /**
     * The new task therefore starts PENDING with the PARTIAL_SUCCESS policy and the given key and
     * priority.
     */
    public MasterTask createTask(String taskKey, int priority) {
        return new MasterTask(this, taskKey, priority);
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown name throws IllegalArgumentException
     * instead of the NullPointerException valueOf gives for null.
     */
    public static TaskType find(String name) {
        for (TaskType taskType : TaskType.values()) {
            if (taskType.name().equals(name)) {
                return taskType;
            }
        }
        throw new IllegalArgumentException("Can't find match task: " + name);
    }

    public String getSplitter() {
        return splitter;
    }

    public String getExecutor() {
        return executor;
    }

    public boolean isCanRetry() {
        return canRetry;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getTimeout() {
        return timeout;
    }
}
