/*
 * Runs the distributed task engine end to end. Masters submitted through TaskService are split
 * into sub-tasks stored by SubTaskDao, taken by TaskConsumer instances through a queue and a
 * BackPressureSystem, run by TaskWorker and rolled up into the master's status, counts and result.
 * Sub-task params ok, fail and sleep decide each sub-task's outcome. The tests read state back
 * from the DAOs, or poll queryTask until a master leaves PENDING and RUNNING. Each test gets a
 * fresh batch request context, and the shared TaskManager is stopped once after all tests.
 */
package kd.epm.eb.common.taskdistributed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kd.bos.context.RequestContextCreator;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.taskdistributed.backpressure.BackPressureSystem;
import kd.epm.eb.common.taskdistributed.dao.MasterTaskDao;
import kd.epm.eb.common.taskdistributed.dao.SubTaskDao;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.taskdistributed.model.TaskType;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

class TaskServiceTest {

    private static final TaskService service = TaskService.getInstance();

    @BeforeEach
    void context() {
        RequestContextCreator.createBatch("tenant-task", "acct-task", "5501");
    }

    @AfterAll
    static void stopEngine() {
        TaskManager.getInstance().stop();
    }

    /**
     * Creates a RULE_TASK master with the given key and priority. A list param is split into one
     * sub-task per element, as the first test shows, where two elements give two sub-tasks.
     */
    private static MasterTask newMaster(String key, int priority, Object param) {
        MasterTask master = TaskType.RULE_TASK.createTask(key, priority);
        master.setTaskParam(param);
        return master;
    }

    private static MasterTask waitFinished(long id) throws InterruptedException {
        while (true) {
            MasterTask master = service.queryTask(id);
            if (master.getStatus() != TaskConstants.TaskStatus.PENDING
                    && master.getStatus() != TaskConstants.TaskStatus.RUNNING) {
                return master;
            }
            TimeUnit.MILLISECONDS.sleep(200);
        }
    }

    /** Submitted masters are split, stored, run in the background and rolled up. */
    @Test
    @Timeout(90)
    void submittedTasksRunAndRollUp() throws Exception {
        // Three masters run concurrently: one with two ok sub-tasks, a FAST_FAIL master with one
        // failing sub-task, and one whose single sub-task sleeps past its timeout.
        long okId = service.submitTask(newMaster("task-ok", 5, Arrays.asList("ok", "ok")));
        MasterTask fastFail = newMaster("task-fail", 3, Arrays.asList("fail", "ok"));
        fastFail.setCompletionPolicy(TaskConstants.CompletionPolicy.FAST_FAIL);
        long failId = service.submitTask(fastFail);
        long timeoutId = service.submitTask(newMaster("task-timeout", 5, Arrays.asList("sleep")));

        // Sub-tasks and the master's total can be read right after submitTask returns.
        List<SubTask> stored = SubTaskDao.getInstance().getSubTaskList(okId, null);
        assertEquals(2, stored.size());
        assertEquals(2, service.queryTask(okId).getTotalTask());

        MasterTask ok = waitFinished(okId);
        assertEquals(TaskConstants.TaskStatus.COMPLETED, ok.getStatus());
        assertEquals(2, ok.getSucceedTask());
        // Two of two succeeded, so progress is 100.0.
        assertEquals(100.0, ok.getProgress());
        assertTrue(ok.getTaskResult().isSuccess());
        for (SubTask subTask : SubTaskDao.getInstance().getSubTaskList(okId, null)) {
            assertEquals(TaskConstants.TaskStatus.COMPLETED, subTask.getStatus());
            // Each ok sub-task's result is its own task key.
            assertEquals(subTask.getTaskKey(), subTask.getTaskResult().getResult());
        }

        MasterTask failed = waitFinished(failId);
        assertEquals(TaskConstants.TaskStatus.FAILED, failed.getStatus());
        // One failed sub-task is enough for the FAST_FAIL master to end FAILED.
        assertTrue(SubTaskDao.getInstance().getSubTaskList(failId, null).stream()
                .anyMatch(s -> s.getStatus() == TaskConstants.TaskStatus.FAILED));

        MasterTask timedOut = waitFinished(timeoutId);
        assertEquals(TaskConstants.TaskStatus.FAILED, timedOut.getStatus());
        SubTask sleeper = SubTaskDao.getInstance().getSubTaskList(timeoutId, null).get(0);
        assertEquals(TaskConstants.TaskStatus.FAILED, sleeper.getStatus());
        // The sleeping sub-task is failed with an EXCEPTION result once its timeout passes, which
        // also fails its master.
        assertEquals(TaskConstants.TaskResultType.EXCEPTION, sleeper.getTaskResult().getResultType());

        // A negative id matches no master, so queryTask returns null rather than throwing.
        assertNull(service.queryTask(-okId));
    }

    /** A success result completes a master, a cancel fails it. */
    @Test
    void updateResultAndCancel() throws Exception {
        MasterTask done = newMaster("task-update", 5, "p");
        // Saved directly through MasterTaskDao instead of submitTask, so the only sub-task is the
        // one added below.
        long doneId = MasterTaskDao.getInstance().saveMasterTask(done);
        MasterTask cancelled = newMaster("task-cancel", 5, "p");
        cancelled.setCompletionPolicy(TaskConstants.CompletionPolicy.FAST_FAIL);
        long cancelId = MasterTaskDao.getInstance().saveMasterTask(cancelled);
        SubTask pending = subTask(cancelId, TaskConstants.TaskStatus.PENDING, null);
        SubTaskDao.getInstance().addSubTask(Arrays.asList(pending));

        service.updateTaskResult(doneId, TaskResult.success(doneId, "r"));
        // The set also holds null and 0, which the call is expected to skip rather than fail on.
        service.cancelTask(new HashSet<>(Arrays.asList(cancelId, null, 0L)));
        // a sub-task picked up after the cancel fails without replacing the master's cancel result
        TaskWorker.getInstance().invoke(SubTaskDao.getInstance().getSubTask(pending.getId()));
        assertEquals(TaskConstants.TaskStatus.FAILED, SubTaskDao.getInstance().getSubTask(pending.getId()).getStatus());

        // A success result alone moves the master to COMPLETED.
        assertEquals(TaskConstants.TaskStatus.COMPLETED, service.queryTask(doneId).getStatus());
        MasterTask read = service.queryTask(cancelId);
        assertEquals(TaskConstants.TaskStatus.FAILED, read.getStatus());
        assertEquals(TaskConstants.TaskResultType.CANCEL, read.getTaskResult().getResultType());
    }

    /** Status of the started engine, and permits bounded by the consumer pool size. */
    @Test
    void statusAndPermits() throws Exception {
        // Starting the manager creates its consumers, and the status map reports two of them.
        TaskManager.getInstance().start();
        Map<String, Object> status = service.getStatus();
        assertEquals(Boolean.TRUE, status.get("started"));
        assertEquals(2, ((List<?>) status.get("consumerStatus")).size());
        List<Map<String, Object>> info = service.getConsumerInfo();
        // The first consumer is HighTask, with a core pool size of 1.
        assertEquals("HighTask", info.get(0).get("consumerName"));
        assertEquals(1, info.get(0).get("corePoolSize"));

        // HighTask permits above its pool size of 1 are refused with KDBizException, zero permits
        // with IllegalArgumentException, and 1 for NormalTask is accepted.
        assertThrows(KDBizException.class, () -> service.setConsumerPermits("HighTask", 2));
        assertThrows(IllegalArgumentException.class, () -> service.setConsumerPermits("NormalTask", 0));
        service.setConsumerPermits("NormalTask", 1);

        // a task whose executor cannot be built gives its slot back once, not twice
        BackPressureSystem slots = new BackPressureSystem(1);
        // A one-slot queue holding a REPORT_EXPORT sub-task, for which no executor is expected to
        // be built.
        ArrayBlockingQueue<SubTask> queue = new ArrayBlockingQueue<>(1);
        SubTask unknown = subTask(1L, TaskConstants.TaskStatus.PENDING, null);
        unknown.setTaskType(TaskType.REPORT_EXPORT);
        queue.offer(unknown);
        // Core and maximum pool size are both 1, and a SynchronousQueue hands tasks straight to a
        // thread without buffering.
        TaskConsumer consumer = new TaskConsumer("test", queue, slots,
                new EBThreadPoolExecutor(new int[]{1, 1}, 1, TimeUnit.MINUTES, new SynchronousQueue<>()));
        consumer.start();
        // Gives the consumer 1.5 s to take the task before stopping it; a double release would
        // leave 2 permits instead of 1.
        TimeUnit.MILLISECONDS.sleep(1500);
        consumer.stop();
        assertEquals(1, slots.availablePermits());
    }

    /** A consumer started again after stop still interrupts a task past its timeout. */
    @Test
    @Timeout(30)
    void restartedConsumerKeepsTimeout() throws Exception {
        // A single sleep sub-task under a saved master, which its executor times out.
        long masterId = MasterTaskDao.getInstance().saveMasterTask(newMaster("restart", 5, "p"));
        SubTask sleeper = subTask(masterId, TaskConstants.TaskStatus.PENDING, null);
        sleeper.setTaskParam("sleep");
        SubTaskDao.getInstance().addSubTask(Arrays.asList(sleeper));
        ArrayBlockingQueue<SubTask> queue = new ArrayBlockingQueue<>(1);
        TaskConsumer consumer = new TaskConsumer("restart", queue, new BackPressureSystem(1),
                new EBThreadPoolExecutor(new int[]{1, 1}, 1, TimeUnit.MINUTES, new SynchronousQueue<>()));
        consumer.start();
        consumer.stop();
        // The task is offered only after the stop, so the restarted consumer is the one that takes
        // it.
        queue.offer(SubTaskDao.getInstance().getSubTask(sleeper.getId()));
        consumer.start();
        // Polls every 200 ms for up to 10 s, well inside the 30 s test timeout, for the sub-task
        // to be failed.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (SubTaskDao.getInstance().getSubTask(sleeper.getId()).getStatus() != TaskConstants.TaskStatus.FAILED
                && System.currentTimeMillis() < deadline) {
            TimeUnit.MILLISECONDS.sleep(200);
        }
        // Stopped before the assertion, so the consumer is not left running if the check fails.
        consumer.stop();
        assertEquals(TaskConstants.TaskStatus.FAILED, SubTaskDao.getInstance().getSubTask(sleeper.getId()).getStatus());
    }

    /** Timed-out running sub-tasks are failed; a pending one keeps the master open. */
    @Test
    void allSubTasksCompletedFailsTimedOutOnes() throws Exception {
        // Stub executor: only its timeout of 60 matters to isAllSubTaskCompleted here, and execute
        // just returns null.
        TaskExecutor executor = new AbstractTaskExecutor(TaskType.RULE_TASK) {
            @Override
            public TaskResult execute(SubTask subTask) {
                return null;
            }

            @Override
            public int getTimeout(SubTask task) {
                return 60;
            }
        };
        MasterTask master = newMaster("helper", 5, "p");
        // Total 2 with 1 already succeeded; the running sub-task below is the other one.
        master.setTotalTask(2);
        master.setSucceedTask(1);
        long masterId = MasterTaskDao.getInstance().saveMasterTask(master);
        // Started 3,600,000 ms (one hour) ago, which the check treats as past the timeout of 60.
        SubTask running = subTask(masterId, TaskConstants.TaskStatus.RUNNING, new Date(System.currentTimeMillis() - 3600_000L));
        SubTask done = subTask(masterId, TaskConstants.TaskStatus.COMPLETED, new Date());
        SubTaskDao.getInstance().addSubTask(Arrays.asList(running, done));

        // The check fails the timed-out sub-task with the message running timeout and counts it on
        // the master, so 1 succeeded plus 1 failed covers the total of 2.
        assertTrue(TaskHelper.getInstance().isAllSubTaskCompleted(masterId, executor));
        SubTask read = SubTaskDao.getInstance().getSubTask(running.getId());
        assertEquals(TaskConstants.TaskStatus.FAILED, read.getStatus());
        assertEquals("running timeout", read.getTaskResult().getErrorMessage());
        assertEquals(1, service.queryTask(masterId).getFailedTask());

        MasterTask open = newMaster("helper-open", 5, "p");
        open.setTotalTask(2);
        long openId = MasterTaskDao.getInstance().saveMasterTask(open);
        SubTaskDao.getInstance().addSubTask(Arrays.asList(
                subTask(openId, TaskConstants.TaskStatus.RUNNING, new Date()),
                subTask(openId, TaskConstants.TaskStatus.PENDING, null)));
        // A PENDING sub-task keeps the master open; the running one here started just now and is
        // not timed out.
        assertFalse(TaskHelper.getInstance().isAllSubTaskCompleted(openId, executor));

        // a worker finishing the last pending one counts the timed-out one too
        MasterTask mixed = newMaster("helper-mixed", 5, "p");
        mixed.setTotalTask(2);
        long mixedId = MasterTaskDao.getInstance().saveMasterTask(mixed);
        SubTask last = subTask(mixedId, TaskConstants.TaskStatus.PENDING, null);
        SubTaskDao.getInstance().addSubTask(Arrays.asList(
                subTask(mixedId, TaskConstants.TaskStatus.RUNNING, new Date(System.currentTimeMillis() - 3600_000L)), last));
        // One success from this worker plus one timed-out failure gives PARTIAL_SUCCESS with a
        // failed count of 1.
        TaskWorker.getInstance().invoke(SubTaskDao.getInstance().getSubTask(last.getId()));
        assertEquals(TaskConstants.TaskStatus.PARTIAL_SUCCESS, service.queryTask(mixedId).getStatus());
        assertEquals(1, service.queryTask(mixedId).getFailedTask());
    }

    /**
     * Builds an unsaved RULE_TASK sub-task with param ok; the tests pass a null start time for
     * pending ones.
     */
    private static SubTask subTask(long masterId, TaskConstants.TaskStatus status, Date startTime) {
        SubTask subTask = new SubTask();
        subTask.setMasterTaskId(masterId);
        subTask.setTaskType(TaskType.RULE_TASK);
        subTask.setStatus(status);
        subTask.setStartTime(startTime);
        subTask.setTaskParam("ok");
        return subTask;
    }
}
