/*
 * Defines the two priority lanes, each pairing a fixed-capacity in-memory queue of subtasks with a
 * consumer thread pool and a back-pressure limiter. TaskManager builds one consumer per constant,
 * and TaskProducer fills the queues. The fields are created once when the enum initializes, so
 * every user shares the same queue and limiter objects.
 */
package kd.epm.eb.common.taskdistributed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import kd.bos.util.ConfigurationUtil;
import kd.epm.eb.common.taskdistributed.backpressure.BackPressureSystem;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.thread.EpmThreadEnum;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

public enum TaskQueue {

    HIGH(
            "HighTask",
            EpmThreadEnum.DISTRIBUTE_TASK_HIGH_CONSUMER,
            EpmThreadPools.distributeTaskHighConsumerPool,
            100),
    NORMAL(
            "NormalTask",
            EpmThreadEnum.DISTRIBUTE_TASK_NORMAL_CONSUMER,
            EpmThreadPools.distributeTaskNormalConsumerPool,
            TaskConstants.TASK_QUEUE_CAPACITY);

    private final String queueName;
    private final BlockingQueue<SubTask> taskQueue;
    private final BackPressureSystem backPressureSystem;
    private final EBThreadPoolExecutor executor;

    TaskQueue(String queueName, EpmThreadEnum epmThreadEnum, EBThreadPoolExecutor executor, int queueSize) {
        this.queueName = queueName;
        this.executor = executor;
        // ArrayBlockingQueue has a fixed capacity (100 for HIGH), so offer returns false once it
        // is full instead of growing.
        this.taskQueue = new ArrayBlockingQueue<>(queueSize);

        // Reads the value configured under the thread enum's key and falls back to its core pool
        // size when none is set; the result becomes the limiter's permit count.
        int taskConsumerSize = ConfigurationUtil.getInteger(
                epmThreadEnum.getMcKey(), epmThreadEnum.getCorePoolSize());
        // 反压系统限流，根据 线程核心数/并发度 来决定（当前与 CorePoolSize 相同）
        this.backPressureSystem = new BackPressureSystem(taskConsumerSize);
    }

    public String getQueueName() {
        return queueName;
    }

    public BlockingQueue<SubTask> getTaskQueue() {
        return taskQueue;
    }

    public BackPressureSystem getBackPressureSystem() {
        return backPressureSystem;
    }

    public EBThreadPoolExecutor getExecutor() {
        return executor;
    }
}
