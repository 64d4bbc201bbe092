/*
 * Singleton that decides whether all sub-tasks of a master task are finished. It reads the master
 * task's counters and sub-task rows through the DAOs, and marks timed-out running sub-tasks as
 * failed along the way.
 */
package kd.epm.eb.common.taskdistributed;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.taskdistributed.dao.MasterTaskDao;
import kd.epm.eb.common.taskdistributed.dao.SubTaskDao;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.taskdistributed.model.TaskType;

import org.apache.commons.collections4.CollectionUtils;

/**
 * kd.epm.eb.common.taskdistributed
 */
public class TaskHelper {

    private static final Log log = LogFactory.getLog(TaskHelper.class);

    /**
     * The holder class creates the instance on the first getInstance call, relying on the JVM's
     * thread-safe class initialisation.
     */
    private static class InnerClass {
        private static final TaskHelper instance = new TaskHelper();
    }

    public static TaskHelper getInstance() {
        return InnerClass.instance;
    }

    private TaskHelper() {
    }

    /**
     * 检查任务是否完成
     *
     * @param masterTaskId 主任务id
     * @param taskExecutor 任务执行器
     * @return boolean
     */
    public boolean isAllSubTaskCompleted(long masterTaskId, TaskExecutor taskExecutor) {

        boolean allComplete = false;

        MasterTask masterTask = MasterTaskDao.getInstance().getMasterTask(masterTaskId);
        TaskType taskType = masterTask.getTaskType();

        // Fast path: the task is complete when succeeded plus failed equals total, for example 7 +
        // 3 of 10.
        if (masterTask.getSucceedTask() + masterTask.getFailedTask() == masterTask.getTotalTask()) {
            allComplete = true;
        } else {
            // Otherwise the sub-tasks still PENDING or RUNNING are loaded, and an empty result
            // means complete.
            QFilter qFilter = new QFilter("status", "in", Lists.newArrayList(TaskConstants.TaskStatus.PENDING, TaskConstants.TaskStatus.RUNNING));
            List<SubTask> subTaskList = SubTaskDao.getInstance().getSubTaskList(masterTaskId, qFilter);
            if (CollectionUtils.isEmpty(subTaskList)) {
                allComplete = true;
            } else {
                // The timeout is taken from the executor for the first RUNNING sub-task and reused
                // for the rest. A value of 0 means it has not been fetched yet.
                int timeout = 0;
                int count = subTaskList.size();
                for (SubTask subTask : subTaskList) {
                    // 子任务是否超时中断
                    if (subTask.getStatus() == TaskConstants.TaskStatus.RUNNING) {
                        if (timeout == 0) {
                            timeout = taskExecutor.getTimeout(subTask);
                        }
                        // A running sub-task past its timeout is marked failed and saved. If it
                        // can retry, it is reset and still counts as outstanding; otherwise count
                        // drops. For example, 3 outstanding with 2 timed out and no retries gives
                        // count 1, which is not complete.
                        if (checkIsTimeout(subTask.getStartTime(), timeout)) {
                            // 中断超时任务
                            log.warn("Task Timeout mark failed. taskId:{} timeout:{}s", subTask.getId(), taskType.getTimeout());
                            subTask.setTaskResult(TaskResult.failure(subTask.getId(), null, "running timeout"));
                            subTask.markAsFailed();
                            if (subTask.canRetry()) {
                                subTask.resetForRetry();
                            } else {
                                count--;
                            }
                            SubTaskDao.getInstance().updateSubTaskRunInfo(subTask);
                        }
                    }
                }
                // Complete only when every listed sub-task was a running one that timed out with
                // no retry left.
                if (count == 0) {
                    allComplete = true;
                }
            }
        }

        return allComplete;
    }

    /**
     * 检查超时
     *
     * @param startTime 任务开始时间
     * @param timeout   超时时常 单位：秒
     * @return boolean
     */
    private boolean checkIsTimeout(Date startTime, int timeout) {
        // A null start time counts as timed out. Otherwise elapsed milliseconds must strictly
        // exceed timeout × 1000L, for example more than 60000 ms for 60 s. The long literal keeps
        // the product from overflowing int.
        if (startTime != null) {
            long cost = System.currentTimeMillis() - startTime.getTime();
            return cost > timeout * 1000L;
        }
        return true;
    }
}
