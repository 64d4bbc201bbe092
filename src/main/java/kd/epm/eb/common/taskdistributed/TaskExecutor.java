package kd.epm.eb.common.taskdistributed;

import java.util.List;

import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;

/**
 * kd.epm.eb.common.taskdistributed
 */
public interface TaskExecutor {

    /**
     * 执行前预处理，可以用做临时数据存储
     * @param masterTask
     * @param subTask
     */
    TaskResult beforeExecute(MasterTask masterTask, SubTask subTask);

    /**
     * 执行任务
     * @param subTask
     * @return
     */
    TaskResult execute(SubTask subTask) throws InterruptedException;

    /**
     * 执行后处理，养护用于异步拓展任务结束
     * @param masterTask
     * @param subTask
     * @param taskStatus
     */
    void afterExecute(MasterTask masterTask, SubTask subTask, TaskResult taskStatus);

    /**
     * 主任务结束回调，可以用作汇总等操作
     * @param subTasks
     * @return
     */
    TaskResult completeTask(MasterTask masterTask, List<SubTask> subTasks);

    /**
     * 任务执行超时时间
     * @param task
     * @return
     */
    int getTimeout(SubTask task);
}
