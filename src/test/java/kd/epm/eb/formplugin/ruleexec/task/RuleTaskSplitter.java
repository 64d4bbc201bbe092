/*
 * Turns a master task whose parameter is a list of steps into one pending sub-task per step, in
 * list order; each sub-task copies the master's type, priority and retry limit, and takes its
 * tenant and account from the current thread's request context.
 */
package kd.epm.eb.formplugin.ruleexec.task;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.epm.eb.common.taskdistributed.TaskConstants;
import kd.epm.eb.common.taskdistributed.TaskSplitter;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;

/**
 * A caller's splitter, as TaskType.RULE_TASK names it: one sub-task per step of the master's
 * parameter (a list of "ok", "fail" or "sleep").
 */
public class RuleTaskSplitter implements TaskSplitter {

    @Override
    public List<SubTask> split(MasterTask masterTask) {
        List<SubTask> subTasks = new ArrayList<>();
        int seq = 0;
        for (Object step : (List<?>) masterTask.getTaskParam()) {
            SubTask subTask = new SubTask();
            subTask.setTaskType(masterTask.getTaskType());
            subTask.setStatus(TaskConstants.TaskStatus.PENDING);
            subTask.setPriority(masterTask.getPriority());
            subTask.setTenantId(RequestContext.get().getTenantId());
            subTask.setAccountId(RequestContext.get().getAccountId());
            // seq is incremented before the key is built, so seq starts at 0 but key suffixes
            // start at 1: a master keyed K with steps ok, fail gives K-1 at seq 0 and K-2 at seq
            // 1.
            subTask.setSeq(seq++);
            subTask.setMaxRetryCount(masterTask.getTaskType().getMaxRetry());
            subTask.setTaskKey(masterTask.getTaskKey() + "-" + seq);
            subTask.setTaskParam(String.valueOf(step));
            subTasks.add(subTask);
        }
        return subTasks;
    }
}
