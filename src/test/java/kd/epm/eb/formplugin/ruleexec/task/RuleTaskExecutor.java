/*
 * Answers each subtask from its task parameter alone, so a test can set a success, failure or
 * timeout outcome for each subtask.
 */
package kd.epm.eb.formplugin.ruleexec.task;

import kd.epm.eb.common.taskdistributed.AbstractTaskExecutor;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.taskdistributed.model.TaskType;

/**
 * A caller's executor, as TaskType.RULE_TASK names it: "ok" succeeds, "fail" fails, "sleep" runs
 * past its one-second timeout.
 */
public class RuleTaskExecutor extends AbstractTaskExecutor {

    public RuleTaskExecutor(TaskType taskType) {
        super(taskType);
    }

    @Override
    public TaskResult execute(SubTask subTask) throws InterruptedException {
        switch (subTask.getTaskParam()) {
            case "fail":
                return TaskResult.failure(subTask.getId(), null, "step failed");
            case "sleep":
                // Sleeps far past the timeout from getTimeout; an interrupt ends the sleep with
                // InterruptedException.
                Thread.sleep(60_000L);
                return null;
            // Any other parameter, "ok" included, succeeds with the task key as its result; a null
            // parameter would throw NullPointerException from the string switch.
            default:
                return TaskResult.success(subTask.getId(), subTask.getTaskKey());
        }
    }

    @Override
    public int getTimeout(SubTask task) {
        return "sleep".equals(task.getTaskParam()) ? 1 : taskType.getTimeout();
    }
}
