/*
 * Carries the outcome of one sub-task: its id, a success flag, an optional payload, an error
 * message, a creation timestamp and a result type. Populated instances come from the four static
 * factories, which pair the success flag with a matching TaskResultType and stamp the current
 * time. Fields have no setters, so after construction they can only be read, and the public no-arg
 * constructor leaves everything at defaults.
 */
package kd.epm.eb.common.taskdistributed.model;

import java.io.Serializable;

import kd.epm.eb.common.taskdistributed.TaskConstants;

/**
 * 子任务执行结果类
 */
public class TaskResult implements Serializable {

    private static final long serialVersionUID = -6500782347486123001L;
    private long taskId;
    private boolean success;
    private Object result;
    private String errorMessage;
    private long executeTime; // 结果生成时的时间戳(毫秒)
    private TaskConstants.TaskResultType resultType;

    public TaskResult() {
    }

    /**
     * Private so that the success flag and resultType are always set as a consistent pair by the
     * factories below.
     */
    private TaskResult(long taskId, boolean success, Object result, String errorMessage, long executeTime, TaskConstants.TaskResultType resultType) {
        this.taskId = taskId;
        this.success = success;
        this.result = result;
        this.errorMessage = errorMessage;
        this.executeTime = executeTime;
        this.resultType = resultType;
    }

    /**
     * 创建成功结果
     */
    public static TaskResult success(long taskId, Object result) {
        // Only this factory sets success to true; failure, exception and cancel all report false.
        return new TaskResult(taskId, true, result, null, System.currentTimeMillis(),
                TaskConstants.TaskResultType.SUCCESS);
    }

    /**
     * 创建失败结果
     */
    public static TaskResult failure(long taskId, Object result, String errorMessage) {
        return new TaskResult(taskId, false, result, errorMessage, System.currentTimeMillis(),
                TaskConstants.TaskResultType.FAILURE);
    }

    /**
     * 创建异常结果
     */
    public static TaskResult exception(long taskId, Exception e) {
        // Only the exception's message is kept, which may be null; the exception object itself and
        // any payload are dropped, and a null e throws NullPointerException.
        return new TaskResult(taskId, false, null, e.getMessage(), System.currentTimeMillis(),
                TaskConstants.TaskResultType.EXCEPTION);
    }

    /**
     *创建正常取消结果
     */
    public static TaskResult cancel(long taskId, Object result) {
        // A cancellation is reported as unsuccessful but keeps the payload and sets no error
        // message, so resultType CANCEL is what separates it from a failure.
        return new TaskResult(taskId, false, result, null, System.currentTimeMillis(),
                TaskConstants.TaskResultType.CANCEL);
    }

    // Getters
    public long getTaskId() {
        return taskId;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public TaskConstants.TaskResultType getResultType() {
        return resultType;
    }

    @Override
    public String toString() {
        // taskId is quoted although it is numeric, and a missing error message prints as 'null'.
        return String.format("TaskResult{taskId='%s', success=%s, resultType=%s, errorMessage='%s'}",
                taskId, success, resultType, errorMessage);
    }
}
