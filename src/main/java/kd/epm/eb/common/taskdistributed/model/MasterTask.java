/*
 * Holds the state of one distributed job that is split into sub-tasks: its type, key, parameters,
 * sub-task counters, completion policy, priority, final result and timestamps. A populated
 * instance comes from TaskType.createTask, which calls the package-private constructor; the public
 * no-arg constructor leaves every field at its default, with status and policy null and counters
 * zero. Callers keep totalTask, succeedTask and failedTask current through the setters and can
 * read getProgress from them. The task is then closed with markAsCompleted, which derives the
 * final status from the counters and the policy, or with markAsFailed, which forces FAILED; both
 * stamp the finish and update times.
 */
package kd.epm.eb.common.taskdistributed.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.taskdistributed.TaskConstants;

/**
 * 主任务实体类
 * 表示一个完整的业务任务，可被拆分为多个子任务
 */
public class MasterTask implements Serializable {

    private static final long serialVersionUID = -102531117583265817L;

    /**
     * 任务id
     */
    private long id;
    /**
     * 任务类型
     */
    private TaskType taskType;
    /**
     * 唯一标识
     */
    private String taskKey;
    /**
     * 主任务状态
     */
    private TaskConstants.TaskStatus status;
    /**
     * 任务参数
     */
    private Object taskParam;
    /**
     * 总子任务数
     */
    private int totalTask;
    /**
     * 成功子任务数
     */
    private int succeedTask;
    /**
     * 失败子任务数
     */
    private int failedTask;

    /**
     * Read only by markAsCompleted, where ALL_SUCCESS turns any failed sub-task into a FAILED
     * master status.
     */
    private TaskConstants.CompletionPolicy completionPolicy;
    private int priority;

    /**
     * Stays null until markAsCompleted or markAsFailed stores the outcome passed in, unless
     * setTaskResult is called directly.
     */
    private TaskResult taskResult;

    private Date startTime;

    private Date finishTime;

    /**
     * Wrapper type, so it stays null on instances built with the no-arg constructor.
     */
    private Long creator;

    private Date createTime;
    private Date updateTime;

    public MasterTask() {
    }

    /**
     * Outside this package it is reached through TaskType.createTask; the creator is the current
     * request user, and id, counters and start, finish and update times keep their defaults.
     */
    MasterTask(TaskType taskType, String taskKey, int priority) {
        this.taskKey = taskKey;
        this.taskType = taskType;
        // Every new task starts PENDING; only markAsCompleted, markAsFailed or setStatus change
        // it.
        this.status = TaskConstants.TaskStatus.PENDING;
        this.completionPolicy = TaskConstants.CompletionPolicy.PARTIAL_SUCCESS; // 默认部分成功策略
        this.priority = priority;
        this.creator = RequestContext.get().getCurrUserId();
        this.createTime = TimeServiceHelper.now();
    }

    /**
     * 获取任务进度
     */
    public double getProgress() {
        // With no sub-tasks recorded, or a non-positive total, the task counts as fully done: this
        // returns 100 and the division below never runs.
        if (totalTask <= 0) {
            return 100.0;
        }
        // Finished sub-tasks count whether they succeeded or failed, and the cast avoids integer
        // division: total 8, succeeded 5, failed 1 gives 6 / 8 * 100 = 75.0.
        return (double) (succeedTask + failedTask) / totalTask * 100.0;
    }

    /**
     * 标记主任务完成
     */
    public void markAsCompleted(TaskResult taskResult) {
        // && binds tighter than ||, so FAILED results from either an ALL_SUCCESS policy with any
        // failure or no success with at least one failure under any policy. Under PARTIAL_SUCCESS,
        // 0 succeeded and 3 failed gives FAILED, 2 and 1 gives PARTIAL_SUCCESS, and 0 and 0 gives
        // COMPLETED.
        if (TaskConstants.CompletionPolicy.ALL_SUCCESS == this.completionPolicy && failedTask > 0 || succeedTask == 0 && failedTask > 0) {
            this.status = TaskConstants.TaskStatus.FAILED;
        } else if (failedTask > 0) {
            this.status = TaskConstants.TaskStatus.PARTIAL_SUCCESS;
        } else {
            this.status = TaskConstants.TaskStatus.COMPLETED;
        }
        this.taskResult = taskResult;
        // finishTime and updateTime come from two separate now() calls, so they can differ
        // slightly.
        this.finishTime = TimeServiceHelper.now();
        this.updateTime = TimeServiceHelper.now();
    }

    /**
     * 标记主任务失败
     */
    public void markAsFailed(TaskResult taskResult) {
        // The counters and completion policy are not consulted here; the status becomes FAILED in
        // every case.
        this.status = TaskConstants.TaskStatus.FAILED;
        this.taskResult = taskResult;
        this.finishTime = TimeServiceHelper.now();
        this.updateTime = TimeServiceHelper.now();
    }

    // Getters and Setters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public TaskConstants.TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskConstants.TaskStatus status) {
        this.status = status;
    }

    public Object getTaskParam() {
        return taskParam;
    }

    public void setTaskParam(Object taskParam) {
        this.taskParam = taskParam;
    }

    public int getTotalTask() {
        return totalTask;
    }

    public void setTotalTask(int totalTask) {
        this.totalTask = totalTask;
    }

    public int getSucceedTask() {
        return succeedTask;
    }

    public void setSucceedTask(int succeedTask) {
        this.succeedTask = succeedTask;
    }

    public int getFailedTask() {
        return failedTask;
    }

    public void setFailedTask(int failedTask) {
        this.failedTask = failedTask;
    }

    public TaskConstants.CompletionPolicy getCompletionPolicy() {
        return completionPolicy;
    }

    public void setCompletionPolicy(TaskConstants.CompletionPolicy completionPolicy) {
        this.completionPolicy = completionPolicy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
