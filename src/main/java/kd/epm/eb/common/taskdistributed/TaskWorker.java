/*
 * Runs one subtask end to end. invoke claims the subtask with a versioned update, checks that its
 * master task is still active, lets the type's TaskExecutor run, and turns exceptions into
 * results. Whenever a result exists, afterInvoke records it in one transaction: it updates the
 * subtask, applies retry and the FAST_FAIL policy, and completes the master once every subtask is
 * done. A null return means the claim was lost and nothing was recorded.
 */
package kd.epm.eb.common.taskdistributed;

import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.taskdistributed.dao.MasterTaskDao;
import kd.epm.eb.common.taskdistributed.dao.SubTaskDao;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;

/**
 * 任务执行工作
 * */
public class TaskWorker {
    private static final Log log = LogFactory.getLog(TaskWorker.class);


    private static class InnerClass {
        private static final TaskWorker Instance = new TaskWorker();
    }

    public static TaskWorker getInstance() {
        return InnerClass.Instance;
    }

    private TaskWorker() {
    }

    /**
     * 执行子任务
     * @param subTask 子任务
     * @return 运行结果
     * */
    public TaskResult invoke(SubTask subTask) throws Exception {

        TaskResult taskResult = null;
        boolean interrupted = false;
        // 执行器
        TaskExecutor taskExecutor = TaskExecutorBuilder.getTaskExecutor(subTask.getTaskType());
        try {
            // 将子任务更新为运行状态
            int result = SubTaskDao.getInstance().updateAsRunning(
                    subTask.getId(), subTask.getVersion(), subTask.getTraceId());

            // 说明子任务已经被其他线程运行了，这里不执行
            if (result == 0) {
                log.info("SubTask {} has been run by other thread", subTask.getId());
                return null;
            }

            // Reloaded after the claim so later steps work on the stored row rather than the
            // queued copy.
            subTask = SubTaskDao.getInstance().getSubTask(subTask.getId());
            MasterTask masterTask = MasterTaskDao.getInstance().getMasterTask(subTask.getMasterTaskId());
            // Only PENDING or RUNNING masters proceed; any other status fails the subtask without
            // executing it.
            if (TaskConstants.TaskStatus.PENDING != masterTask.getStatus()
                    && TaskConstants.TaskStatus.RUNNING != masterTask.getStatus()) {

                // 主任务已经执行过了，子任务不需要执行了，需要更新子任务为失败
                log.info("MasterTask {} has been completed or failed", masterTask.getId());
                taskResult = TaskResult.failure(subTask.getId(), null, "MasterTask has been completed or failed");
                SubTaskDao.getInstance().updateAsFail(masterTask.getId(), subTask.getTraceId(), taskResult);
                // This return still passes through finally, so afterInvoke records the failure as
                // well and may reset the subtask for retry.
                return taskResult;
            }

            // 更新主任务运行状态
            MasterTaskDao.getInstance().updateAsRunning(subTask.getMasterTaskId());
            // 执行子任务之前，可以判断主任务状态，允许添加一些业务自己的逻辑
            taskResult = taskExecutor.beforeExecute(masterTask, subTask);
            // A CANCEL from beforeExecute skips execution, but because the result is non-null it
            // is still recorded by afterInvoke in finally.
            if (taskResult != null && TaskConstants.TaskResultType.CANCEL == taskResult.getResultType()) {
                return taskResult;
            }
            taskResult = taskExecutor.execute(subTask);
            // An executor that returns null is treated as success.
            if (taskResult == null) {
                taskResult = TaskResult.success(subTask.getId(), null);
            }
        } catch (InterruptedException e) {
            log.warn("Interrupted task: {}", subTask.getId());
            log.error(e.getMessage(), e);
            taskResult = TaskResult.exception(subTask.getId(), e);
            interrupted = true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            taskResult = TaskResult.exception(subTask.getId(), e);
        } finally {
            // taskResult stays null after a lost claim, so that path writes nothing.
            if (taskResult != null) {
                afterInvoke(subTask, taskResult, taskExecutor);
            }
            // 结果记录后恢复中断标记，让调用方或线程池知道已被中断
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return taskResult;
    }

    /**
     * Everything here shares one transaction. Any exception rolls back all of these updates and is
     * only logged, so invoke still returns its result to the caller.
     */
    private void afterInvoke(SubTask subTask, TaskResult taskResult, TaskExecutor taskExecutor) {
        try (TXHandle tx = TX.required()) {
            try {
                if (taskResult.isSuccess()) {
                    subTask.markAsCompleted();
                } else {
                    subTask.markAsFailed();
                    // 失败重试后再次执行子任务
                    if (subTask.canRetry()) {
                        subTask.resetForRetry();
                    }
                }

                subTask.setTaskResult(taskResult);
                // Each recorded run appends " | " and this instance's id, so a trace of t1 gains
                // one segment per recorded run, including runs after a retry.
                subTask.setTraceId(subTask.getTraceId() + " | " + Instance.getInstanceId());
                SubTaskDao.getInstance().updateSubTaskRunInfo(subTask);

                // 获取主任务
                MasterTask masterTask = MasterTaskDao.getInstance().getMasterTask(subTask.getMasterTaskId());
                // 执行子任务之后，可以判断主任务状态，允许添加一些业务自己的逻辑
                taskExecutor.afterExecute(masterTask, subTask, taskResult);

                // 检查 CompletionPolicy 决定任务失败或取消，不等所有子任务执行完成
                if (TaskConstants.TaskStatus.FAILED == subTask.getStatus()
                        && TaskConstants.TaskStatus.RUNNING == masterTask.getStatus()
                        && TaskConstants.CompletionPolicy.FAST_FAIL == masterTask.getCompletionPolicy()) {

                    log.info("MasterTask {} has been failed by CompletionPolicy.FAST_FAIL", masterTask.getId());
                    // 更新主任务失败，子任务也更新为失败
                    TaskResult masterTaskResult = TaskResult.failure(
                            masterTask.getId(), null, "MasterTask has been failed by CompletionPolicy.FAST_FAIL");
                    masterTask.markAsFailed(masterTaskResult);
                    SubTaskDao.getInstance().updateAsFail(
                            masterTask.getId(), subTask.getTraceId(), masterTaskResult);
                    MasterTaskDao.getInstance().saveMasterTask(masterTask);
                } else if (TaskConstants.TaskStatus.RUNNING == masterTask.getStatus()) {
                    // 判断所有子任务是否完成
                    boolean allCompleted = TaskHelper.getInstance().isAllSubTaskCompleted(subTask.getMasterTaskId(), taskExecutor);
                    if (allCompleted) {
                        // Re-read, because the check above may have counted timed-out subtasks in SQL.
                        masterTask = MasterTaskDao.getInstance().getMasterTask(subTask.getMasterTaskId());
                        List<SubTask> subTaskList = SubTaskDao.getInstance().getSubTaskList(subTask.getMasterTaskId(), null);
                        // 更新主任务
                        TaskResult masterTaskResult = taskExecutor.completeTask(masterTask, subTaskList);
                        if (masterTaskResult == null) {
                            masterTaskResult = TaskResult.success(subTask.getMasterTaskId(), null);
                        }
                        if (masterTaskResult.isSuccess()) {
                            masterTask.markAsCompleted(masterTaskResult);
                        } else {
                            masterTask.markAsFailed(masterTaskResult);
                        }
                        MasterTaskDao.getInstance().saveMasterTask(masterTask);
                    }
                }
            } catch (Exception ex) {
                tx.markRollback();
                log.error(ex.getMessage(), ex);
            }
        }
    }
}
