/*
 * Base class for task executors that keeps the task type given at construction and supplies
 * do-nothing hooks. A subclass only has to provide execute and getTimeout.
 */
package kd.epm.eb.common.taskdistributed;

import java.util.List;

import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.taskdistributed.model.TaskType;

/**
 * kd.epm.eb.common.taskdistributed
 */
public abstract class AbstractTaskExecutor implements TaskExecutor {

    protected final TaskType taskType;

    /**
     * TaskExecutorBuilder creates executors reflectively through a public constructor that takes a
     * TaskType, so subclasses need this signature.
     */
    public AbstractTaskExecutor(TaskType taskType) {
        this.taskType = taskType;
    }

    @Override
    public TaskResult beforeExecute(MasterTask masterTask, SubTask subTask) {
        return null;
    }

    @Override
    public void afterExecute(MasterTask masterTask, SubTask subTask, TaskResult taskResult) {

    }

    @Override
    public TaskResult completeTask(MasterTask masterTask, List<SubTask> subTasks) {
        return null;
    }
}
