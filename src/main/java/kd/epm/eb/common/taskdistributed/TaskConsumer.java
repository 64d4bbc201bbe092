/*
 * Pulls sub-tasks from a shared blocking queue in a background loop and runs each one on a thread
 * pool, with a back-pressure slot limiting how many are in flight. A slot is acquired before
 * polling. It is released right away when the queue is empty, or by the submitted task when it
 * finishes. After submission, a one-shot timeout check is scheduled on a single-thread monitor and
 * cancels the task with interruption. runningTasks maps task ids to futures and is cleared by the
 * task itself or by the timeout check. stop halts only the loop and the monitor; tasks already
 * submitted keep running.
 */
package kd.epm.eb.common.taskdistributed;

import com.google.common.base.Stopwatch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.trace.util.TraceIdUtil;
import kd.epm.eb.common.taskdistributed.backpressure.BackPressureSystem;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

/**
 * kd.epm.eb.common.taskdistributed
 *
 * 任务消费者
 */
public class TaskConsumer {

    private static final Log log = LogFactory.getLog(TaskConsumer.class);
    private final String consumerName;
    private final BlockingQueue<SubTask> taskQueue;
    private final BackPressureSystem backPressure;
    private final EBThreadPoolExecutor executor;
    /**
     * Volatile so that the loop thread sees stop's write without locking.
     */
    private volatile boolean running = false;
    /** 每次 start 加一，stop 后又 start 时旧的拉取循环据此退出 **/
    private volatile int generation = 0;
    /**
     * Fixed at 2000 ms. This is the wait after an empty poll or a refused slot, and it is doubled
     * after a loop exception.
     */
    private final long pullInterval;

    // 任务超时监控，stop 后再次 start 时重新创建
    private volatile ScheduledExecutorService taskTimeoutMonitor;
    /**
     * Keyed by String.valueOf of the sub-task id, so a repeated id replaces the earlier future.
     */
    private final ConcurrentHashMap<String, Future<?>> runningTasks;

    public TaskConsumer(String consumerName,
                        BlockingQueue<SubTask> taskQueue,
                        BackPressureSystem backPressure,
                        EBThreadPoolExecutor executor) {
        this.consumerName = consumerName;
        this.taskQueue = taskQueue;
        this.backPressure = backPressure;
        this.executor = executor;
        this.pullInterval = 2000L;
        // A single thread runs every timeout check for this consumer. stop shuts it down, and a
        // later start creates a new one.
        this.taskTimeoutMonitor = Executors.newSingleThreadScheduledExecutor();
        this.runningTasks = new ConcurrentHashMap<>();
    }

    /**
     * When already running, this only logs. Otherwise it bumps generation so that any loop left
     * from an earlier start exits at its next check. It recreates the monitor if stop shut it
     * down, then hands the loop to ThreadPools.executeOnce and returns without waiting for it.
     */
    public synchronized void start() {
        if (running) {
            log.info("TaskConsumer:{} already started.", consumerName);
            return;
        }
        running = true;
        final int loopGeneration = ++generation;
        if (taskTimeoutMonitor.isShutdown()) {
            taskTimeoutMonitor = Executors.newSingleThreadScheduledExecutor();
        }
        log.info("TaskConsumer:{} start", consumerName);
        ThreadPools.executeOnce("epm-task-consumer-" + consumerName,
                () -> {
                    while (running && loopGeneration == generation) {
                        try {
                            // running is checked again because stop may have been called while the
                            // loop was sleeping.
                            if (running && backPressure.tryToAcquireSlot()) {
                                SubTask subTask = taskQueue.poll();
                                // An empty poll gives the slot back at once, because no task
                                // exists to release it later.
                                if (subTask == null) {
                                    backPressure.releaseSlot();
                                    TimeUnit.MILLISECONDS.sleep(pullInterval);
                                } else {
                                    // 执行任务
                                    executeTask(subTask);
                                }
                            } else if (running) {
                                // An interrupted idle sleep is caught and logged here, and the
                                // loop simply goes round again.
                                try {
                                    TimeUnit.MILLISECONDS.sleep(pullInterval);
                                } catch (InterruptedException ie) {
                                    log.error("TaskConsumer:" + consumerName + " pull sleep exception: " + ie.getMessage(), ie);
                                }
                            }
                        } catch (Exception e) {
                            // A loop exception returns the slot, except an interrupted idle sleep
                            // whose slot was already returned, and backs off for pullInterval * 2.
                            if (!(e instanceof InterruptedException)) {
                                backPressure.releaseSlot();
                            }
                            log.error("TaskConsumer:" + consumerName + " pull task exception: " + e.getMessage(), e);
                            try {
                                // 稍等一会儿再继续
                                TimeUnit.MILLISECONDS.sleep(pullInterval * 2);
                            } catch (InterruptedException ie) {
                                log.error("TaskConsumer:" + consumerName + " pull sleep exception: " + ie.getMessage(), ie);
                            }
                        }
                    }
                });
        log.info("TaskConsumer:{} start end.", consumerName);
    }

    /**
     * Clearing running lets the loop exit at its next check, which may be up to a sleep interval
     * later. The monitor is shut down, and pending delayed checks get five seconds; after that
     * shutdownNow discards them.
     */
    public synchronized void stop() {
        running = false;
        log.info("TaskConsumer:{} stopping...", consumerName);

        // 1. 停止任务监控
        taskTimeoutMonitor.shutdown();
        try {
            if (!taskTimeoutMonitor.awaitTermination(5, TimeUnit.SECONDS)) {
                taskTimeoutMonitor.shutdownNow();
            }
        } catch (InterruptedException e) {
            taskTimeoutMonitor.shutdownNow();
            Thread.currentThread().interrupt();
        }

        log.info("TaskConsumer:{} stopped", consumerName);
    }

    /**
     * 执行任务
     * @param task
     */
    private void executeTask(SubTask task) {
        // future stays null until submit succeeds. The catch block relies on this to know whether
        // the slot is still owned here.
        Future<TaskResult> future = null;
        try {
            String traceId = TraceIdUtil.createTraceIdString();
            future = executor.submit(() -> {
                try {
                    return invokeTask(traceId, task);
                } finally {
                    backPressure.releaseSlot();
                }
            });
            String taskId = String.valueOf(task.getId());
            runningTasks.put(taskId, future);
            // 超时检测
            TaskExecutor taskExecutor = TaskExecutorBuilder.getTaskExecutor(task.getTaskType());
            taskTimeoutCheck(traceId, taskId, future, taskExecutor.getTimeout(task));
            log.info("TaskConsumer:{} submit traceId:{} task:{}", consumerName, traceId, taskId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // Once submitted, the task's own finally gives the slot back.
            if (future == null) {
                backPressure.releaseSlot();
            }
        }
    }

    /**
     * Runs on a pool thread. It renames the thread after the task id, sets the trace id on the
     * task and the thread, creates a batch request context from the task's tenant, account and
     * creator, and delegates to TaskWorker. Any exception is logged and yields null, and an
     * interrupt also restores the thread's interrupt flag. The finally block restores the thread
     * name and removes the runningTasks entry on every path.
     */
    private TaskResult invokeTask(String traceId, SubTask task) {
        String taskId = String.valueOf(task.getId());
        Thread currentThread = Thread.currentThread();
        String originalName = currentThread.getName();
        try {
            Stopwatch stopwatch = Stopwatch.createStarted();
            currentThread.setName("EbTaskThread-"+taskId);
            log.info("TaskConsumer:{} Start run task: {}", consumerName, taskId);
            task.setTraceId(traceId);
            TraceIdUtil.setCurrentTraceId(traceId);
            RequestContextCreator.createBatch(task.getTenantId(), task.getAccountId(), String.valueOf(task.getCreator()));
            TaskResult taskResult = TaskWorker.getInstance().invoke(task);
            log.info("TaskConsumer:{} Complete task: {} cost:{}ms", consumerName, taskId, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            return taskResult;
        } catch (InterruptedException ie) {
            log.warn("TaskConsumer:{} Interrupted task: {}", consumerName, taskId);
            log.error(ie.getMessage(), ie);
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            log.error("task: "+taskId+" exception: " + ex.getMessage(), ex);
        } finally {
            currentThread.setName(originalName);
            runningTasks.remove(taskId);
        }
        return null;
    }

    /**
     * 任务超时监控
     *
     * @param traceId 链路id
     * @param taskId  任务id
     * @param future  任务
     * @param timeout 超时时常
     */
    private void taskTimeoutCheck(String traceId, String taskId,
                                  Future<?> future, long timeout) {
        // Fires once, timeout seconds after scheduling, and cancel(true) interrupts the task's
        // thread. Scheduling happens right after submit, so with a timeout of 300 the check runs
        // 300 s after submission, and time spent queued in the pool counts toward it.
        taskTimeoutMonitor.schedule(() -> {
                    if (!future.isDone()) {
                        log.warn("TaskConsumer:{} Task Timeout Interrupt. traceId:{} taskId:{} timeout:{}s", consumerName, traceId, taskId, timeout);
                        // 中断任务
                        boolean cancelled = future.cancel(true);
                        // cancel returns false when the task completed or was cancelled between
                        // isDone and the call. Removing the entry on success matters when the task
                        // had not started, since invokeTask's finally then never runs.
                        if (cancelled) {
                            log.info("TaskConsumer:{} Interrupt Success traceId:{} taskId: {}", consumerName, traceId, taskId);
                            runningTasks.remove(taskId);
                        } else {
                            log.error("TaskConsumer:{} Interrupt Success traceId:{} taskId: {}", consumerName, traceId, taskId);
                        }
                    }
                },
                timeout, TimeUnit.SECONDS
        );
    }

    public String getConsumerName() {
        return consumerName;
    }

    public BackPressureSystem getBackPressure() {
        return backPressure;
    }

    public int getExecutorCorePoolSize() {
        return executor.getPoolExecutor().getCorePoolSize();
    }

    /**
     * Captures running and the current runningTasks size. The executor and back-pressure objects
     * are live references, so toString shows their values at the time it is called.
     */
    public TaskConsumerStatus getStatus() {
        return new TaskConsumerStatus(
                consumerName,
                running,
                runningTasks.size(),
                executor.getPoolExecutor(),
                backPressure
        );
    }

    /**
     * 消费者状态
     */
    public static class TaskConsumerStatus {

        private final String consumerName;
        private final boolean isRunning;
        private final int runningTasks;
        private final ThreadPoolExecutor executor;
        private final BackPressureSystem backPressure;

        public TaskConsumerStatus(String consumerName,
                                  boolean isRunning,
                                  int runningTasks,
                                  ThreadPoolExecutor executor,
                                  BackPressureSystem backPressure) {
            this.consumerName = consumerName;
            this.isRunning = isRunning;
            this.runningTasks = runningTasks;
            this.executor = executor;
            this.backPressure = backPressure;
        }

        /**
         * Available permits are read from the back-pressure object when formatting, not when the
         * status was created.
         */
        @Override
        public String toString() {
            return String.format(
                    "TaskConsumer: %s running: %s, permits: %d, runningTasks: %d, corePoolSize: %d, executor: %s, ",
                    consumerName, isRunning, backPressure.availablePermits(), runningTasks, executor.getCorePoolSize(), executor
            );
        }
    }
}
