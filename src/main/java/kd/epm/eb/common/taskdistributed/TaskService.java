/*
 * Gives callers one entry point. Status, consumer tuning and submission are forwarded to the
 * TaskManager singleton, while querying and updating master task results go straight to
 * MasterTaskDao. updateTaskResult reads the master task, marks it completed or failed and saves it
 * back, and cancelTask applies that to each id with a cancel result.
 */
package kd.epm.eb.common.taskdistributed;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.taskdistributed.dao.MasterTaskDao;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.utils.IDUtils;

public class TaskService {
    private final static Log log = LogFactory.getLog(TaskService.class);

    private static class InnerClass {
        private static final TaskService Instance = new TaskService();
    }

    public static TaskService getInstance() {
        return InnerClass.Instance;
    }

    private TaskService() {
    }


    public Map<String,Object> getStatus()
    {
        return TaskManager.getInstance().getStatus();
    }


    public List<Map<String,Object>> getConsumerInfo()
    {
        return TaskManager.getInstance().getConsumerInfo();
    }

    public void setConsumerPermits(final String consumerName, final int permits)
    {
        TaskManager.getInstance().setConsumerPermits(consumerName,permits);
    }

    /**
     * 提交任务
     * */
    public Long submitTask(MasterTask masterTask)
    {
        return TaskManager.getInstance().submitTask(masterTask);
    }


    public MasterTask queryTask(long masterTaskId)
    {
        return MasterTaskDao.getInstance().getMasterTask(masterTaskId);
    }


    /**
     * 更新主任务运行结果
     * @param masterTaskId  主任务Id
     * @param taskResult    任务运行结果
     * */
    public void updateTaskResult(long masterTaskId, TaskResult taskResult) {
        // A missing master task is logged as a warning and the update is skipped rather than
        // raised as an error.
        MasterTask masterTask = MasterTaskDao.getInstance().getMasterTask(masterTaskId);
        if (masterTask == null) {
            log.warn("MasterTask not exists. id: " + masterTaskId);
            return;
        }

        // Only a SUCCESS result type completes the task; every other type, such as CANCEL, goes
        // through markAsFailed.
        if (TaskConstants.TaskResultType.SUCCESS == taskResult.getResultType()) {
            masterTask.markAsCompleted(taskResult);
        } else {
            masterTask.markAsFailed(taskResult);
        }
        MasterTaskDao.getInstance().saveMasterTask(masterTask);
    }

    /**
     * 取消任务
     * @param taskIds 主任务id
     * */
    public void cancelTask(final Set<Long> taskIds) {
        // Ids are handled one at a time: ids rejected by IDUtils.isNull are skipped, and a failure
        // on one id is logged so the remaining ids are still processed.
        for (Long taskId : taskIds) {
            if (IDUtils.isNull(taskId)) {
                continue;
            }
            TaskResult taskResult = TaskResult.cancel(taskId, "Cancel Task.");
            try {
                updateTaskResult(taskId, taskResult);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
