/*
 * Serializable state of one sub task of a master task: identity, type, status, retry counters,
 * ordering fields, tenant and trace data, parameters, result and timestamps. markAsCompleted and
 * markAsFailed close a run by setting the final status and end time. canRetry decides whether
 * another attempt is allowed, and resetForRetry performs it by putting the task back to PENDING
 * and counting the attempt. Equality and hashing use only the id.
 */
package kd.epm.eb.common.taskdistributed.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.taskdistributed.TaskConstants;

/**
 * 子任务实体类
 * 主任务拆分出的执行单元，由消费者线程执行
 */
public class SubTask implements Serializable {

    private static final long serialVersionUID = 4325810907614207561L;

    /**
     * 任务id, 0 for a subtask that is not saved yet
     */
    private long id;
    /**
     * 主任务id
     */
    private long masterTaskId;
    /**
     * 唯一标识
     */
    private String taskKey;
    /**
     * 任务类型
     */
    private TaskType taskType;
    /**
     * 子任务状态
     */
    private TaskConstants.TaskStatus status;
    /**
     * 已重试次数
     */
    private int retryCount;
    /**
     * 最大重试次数
     */
    private int maxRetryCount;
    /**
     * 序号
     */
    private int seq;
    private int priority;
    /**
     * 乐观锁版本号
     */
    private long version;
    private String traceId;
    private String tenantId;
    private String accountId;
    /**
     * 任务参数
     */
    private String taskParam;

    private TaskResult taskResult;

    private Date startTime;

    private Date endTime;

    private Long creator;

    private Date createTime;
    private Date updateTime;

    public SubTask() {
    }

    /**
     * 标记子任务完成
     */
    public void markAsCompleted() {
        // Each timestamp comes from its own TimeServiceHelper.now() call, so endTime and
        // updateTime may differ by the time between the two calls. startTime is left as the caller
        // set it.
        this.status = TaskConstants.TaskStatus.COMPLETED;
        this.endTime = TimeServiceHelper.now();
        this.updateTime = TimeServiceHelper.now();
    }

    /**
     * 标记子任务失败
     */
    public void markAsFailed() {
        // Same steps as markAsCompleted, but with FAILED. retryCount is untouched here, so a
        // failed task can still pass canRetry afterwards if its type allows retries.
        this.status = TaskConstants.TaskStatus.FAILED;
        this.endTime = TimeServiceHelper.now();
        this.updateTime = TimeServiceHelper.now();
    }

    /**
     * 是否可以重试: the task type must allow retries and the retries left must not be used up.
     */
    public boolean canRetry() {
        // A null task type means no retry. The strict less-than allows exactly maxRetryCount
        // retries: with maxRetryCount 2 it is true at retryCount 0 and 1 and false at 2, and with
        // maxRetryCount 0 it is never true. The status is not checked here.
        return taskType != null && taskType.isCanRetry() && retryCount < maxRetryCount;
    }

    /**
     * 重置为待执行, so the producer pulls it again. The status must be PENDING afterwards, because
     * no counter of the master is increased for a PENDING subtask.
     */
    public void resetForRetry() {
        // The count goes up before the next run, and that count is what later stops canRetry.
        // Start and end times are cleared so the next run records fresh ones. This method does not
        // call canRetry itself, so callers must check it first to keep retryCount within
        // maxRetryCount.
        this.status = TaskConstants.TaskStatus.PENDING;
        this.retryCount++;
        this.startTime = null;
        this.endTime = null;
        this.updateTime = TimeServiceHelper.now();
    }

    /**
     * Two subtasks are equal when they have the same id, so the producer can skip one already
     * queued.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only the id is compared. Two subtasks with different status or counters but the same id
        // are equal, and so are two unsaved subtasks whose id is still 0.
        return id == ((SubTask) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals, since both read only the id.
        return Long.hashCode(id);
    }

    // Getters and Setters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMasterTaskId() {
        return masterTaskId;
    }

    public void setMasterTaskId(long masterTaskId) {
        this.masterTaskId = masterTaskId;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public TaskConstants.TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskConstants.TaskStatus status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTaskParam() {
        return taskParam;
    }

    public void setTaskParam(String taskParam) {
        this.taskParam = taskParam;
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
