/*
 * Keeps the shared high and normal priority queues fed. A background loop, started through
 * ThreadPools.executeOnce, pulls pending subtasks from every account's database every few seconds.
 * offerTask also accepts subtasks pushed directly by TaskManager after a submit. start and stop
 * toggle the volatile running flag, and the generation counter makes a loop left over from an
 * earlier start exit once a newer one begins; the queues are the same instances held by TaskQueue,
 * so consumers drain what this class fills.
 */
package kd.epm.eb.common.taskdistributed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContextCreator;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.epm.eb.common.taskdistributed.dao.SubTaskDao;
import kd.epm.eb.common.taskdistributed.model.SubTask;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 任务生产者<br/>
 * 定时从 db 拉取待执行的任务添加到阻塞队列中
 */
public class TaskProducer {
    private final static Log log = LogFactory.getLog(TaskProducer.class);

    private final BlockingQueue<SubTask> highTaskQueue;
    private final BlockingQueue<SubTask> normalTaskQueue;

    /** 每次从 db 拉取任务数 **/
    private final int batchSize;
    /** 拉取任务间隔 **/
    private final long pullInterval;

    private volatile boolean running = false;
    /** 每次 start 加一，stop 后又 start 时旧的拉取循环据此退出 **/
    private volatile int generation = 0;


    public TaskProducer() {
        // Applies per account and per pull, so with three accounts one pull can gather up to 60
        // subtasks.
        this.batchSize = 20;
        // 5,000 ms between pulls; after a failed pull the loop waits twice this, 10,000 ms.
        this.pullInterval = 5 * 1000L;
        this.highTaskQueue = TaskQueue.HIGH.getTaskQueue();
        this.normalTaskQueue = TaskQueue.NORMAL.getTaskQueue();
    }

    public synchronized void start() {
        if (running) {
            log.info("TaskProvider already started.");
            return;
        }
        running = true;
        // Captured per loop, so a stop quickly followed by start makes the old loop see a mismatch
        // and leave, even though running is true again.
        final int loopGeneration = ++generation;
        log.info("TaskProvider start");

        ThreadPools.executeOnce("epm-task-provider-start", () -> {
            while (running && loopGeneration == generation) {
                try {
                    if (running) {
                        // The database is skipped only when both queues already hold work. If
                        // either queue is empty, a full pull runs for all accounts, and tasks
                        // already queued are filtered out by offerTask.
                        if (highTaskQueue.size() > 0 && normalTaskQueue.size() > 0) {
                            // 两个阻塞队列中都存在任务，不从 DB 中拉取
                            TimeUnit.MILLISECONDS.sleep(pullInterval);
                            continue;
                        }

                        // 从 db 中批量拉取任务
                        List<SubTask> tasks = batchPullTasksFromDB();
                        // 添加task到队列
                        offerTask(tasks);
                        // 拉取任务间隔
                        TimeUnit.MILLISECONDS.sleep(pullInterval);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Any failure, including an interrupt during the sleep, is logged and followed
                    // by a pullInterval * 2 back-off before the loop re-checks running and
                    // generation.
                    log.error("TaskProvider pull task exception: " + e.getMessage(), e);
                    try {
                        // 出现异常等待一下重试
                        TimeUnit.MILLISECONDS.sleep(pullInterval * 2);
                    } catch (InterruptedException ie) {
                        log.error("TaskProvider pull sleep exception: " + ie.getMessage(), ie);
                    }
                }
            }
        });

        log.info("TaskProvider start end.");
    }

    /**
     * Switches the thread context to each account in turn and collects every account's pending
     * tasks. An account whose query throws is logged and skipped.
     */
    private List<SubTask> batchPullTasksFromDB() {
        List<SubTask> tasks = new ArrayList<>();
        try {
            // 遍历环境下所有的租户
            List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
            if (accounts != null) {
                for (Account account : accounts) {
                    try {
                        // The batch size limits each account's query separately; an account that
                        // fails is logged and skipped while the others are still collected.
                        RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), null);
                        // 从 DB 中拉取所有待执行的任务
                        tasks.addAll(SubTaskDao.getInstance().queryPendingTask(batchSize));
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return tasks;
    }

    /**
     * Tasks with PRIORITY_HIGH go to the high queue and every other priority to the normal queue;
     * null entries are skipped. Offers never block: on a full queue a warning is logged and the
     * task is left out of this round.
     */
    public void offerTask(final List<SubTask> tasks) {
        if (CollectionUtils.isNotEmpty(tasks)) {
            for (SubTask task : tasks) {
                if (task == null) {
                    continue;
                }

                if (TaskConstants.PRIORITY_HIGH == task.getPriority()) {
                    // contains scans the queue using SubTask equality, so it skips only copies
                    // still waiting, not ones a consumer has already taken.
                    if (highTaskQueue.contains(task)) {
                        continue;
                    }
                    boolean flag = highTaskQueue.offer(task);
                    if (!flag) {
                        log.warn("High priority task queue is full, taskId: " + task.getId());
                    }
                } else {
                    if (normalTaskQueue.contains(task)) {
                        continue;
                    }
                    boolean flag = normalTaskQueue.offer(task);
                    if (!flag) {
                        log.warn("Normal priority task queue is full, taskId: " + task.getId());
                    }
                }
            }
        }
    }

    /**
     * Only clears the flag; the loop notices after its current sleep, so it can take up to one
     * pull interval, or two after an error, to end.
     */
    public synchronized void stop() {
        running = false;
        log.info("TaskProvider stopped");
    }

    /**
     * Queue sizes are read at call time and formatted into one string, such as "highQueue: 3 |
     * normalQueue: 0".
     */
    public TaskProviderStatus getStatus() {
        return new TaskProviderStatus(running,
                "highQueue: " + highTaskQueue.size() + " | normalQueue: " + normalTaskQueue.size(),
                batchSize,
                pullInterval);
    }

    public static class TaskProviderStatus {
        public final boolean isRunning;
        public final String taskQueueSize;
        public final int batchSize;
        public final long pullInterval;

        public TaskProviderStatus(boolean isRunning, String taskQueueSize, int batchSize, long pullInterval) {
            this.isRunning = isRunning;
            this.taskQueueSize = taskQueueSize;
            this.batchSize = batchSize;
            this.pullInterval = pullInterval;
        }

        @Override
        public String toString() {
            return String.format("running: %s, taskQueueSize: %s, batchSize: %d, pullInterval: %d",
                    isRunning, taskQueueSize, batchSize, pullInterval);
        }
    }
}
