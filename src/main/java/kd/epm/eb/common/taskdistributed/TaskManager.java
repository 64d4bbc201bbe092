/*
 * Runs one process-wide coordinator that builds a TaskProducer and one TaskConsumer per TaskQueue
 * constant, starts and stops them together, and accepts new master tasks. submitTask starts
 * everything on first use, splits the master task with the splitter for its type, and saves the
 * master and its subtasks in one transaction. It then hands the subtasks to the producer's
 * in-memory queues; consumers drain those queues while the producer also refills them from the
 * database. The started flag gates both lifecycle methods, and the status, permit and info methods
 * read the components that start builds.
 */
package kd.epm.eb.common.taskdistributed;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.taskdistributed.dao.MasterTaskDao;
import kd.epm.eb.common.taskdistributed.dao.SubTaskDao;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.thread.EpmThreadPools;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 管理者<br/>
 * 负责启动和停止 Provider、Consumer
 */
public class TaskManager {
    private final static Log log = LogFactory.getLog(TaskManager.class);

    /**
     * Built fresh on each start and null until the first one, which is why getStatus and stop
     * check it before use.
     */
    private TaskProducer taskProducer;

    /**
     * One consumer per TaskQueue value, in enum order, so each consumer shares its queue,
     * back-pressure object and executor with that constant.
     */
    private List<TaskConsumer> taskConsumerList;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static class InnerClass {
        private static final TaskManager Instance = new TaskManager();
    }

    public static TaskManager getInstance() {
        return InnerClass.Instance;
    }

    private TaskManager() {
    }

    /**
     * Volatile so checkStarted can read it without the lock; it is written only inside the
     * synchronized start and stop.
     */
    private volatile boolean started = false;

    public synchronized void start() {
        if (started) {
            log.info("TaskManager already started.");
            return;
        }
        try {
            log.info("TaskManager start...");

            taskProducer = new TaskProducer();

            taskConsumerList = Arrays.stream(TaskQueue.values())
                    .map(taskQueue -> new TaskConsumer(
                            taskQueue.getQueueName(),
                            taskQueue.getTaskQueue(),
                            taskQueue.getBackPressureSystem(),
                            taskQueue.getExecutor())).collect(Collectors.toList());

            // The producer starts before the consumers, but both sides use the same queue objects
            // from TaskQueue, so tasks offered early simply wait until a consumer runs.
            taskProducer.start();

            taskConsumerList.forEach(TaskConsumer::start);
            started = true;

            // The hook calls stop when the JVM shuts down, so the pull loop and the consumers are
            // told to end; a new hook is added on every successful start.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                log.info("TaskManager shutdownHook stopping...");
                stop();
            }));
            log.info("TaskManager started.");
        } catch (Exception e) {
            log.error("TaskManager start fail: " + e.getMessage(), e);
            // 已启动的 Provider、Consumer 也需停止，stop 仅在 started 时执行
            started = true;
            stop();
        }
    }

    /**
     * Does nothing unless started; the null checks let it stop whichever components a failed start
     * managed to create, and started is cleared only at the end.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        log.info("TaskManager stop...");

        if (taskProducer != null) {
            taskProducer.stop();
        }
        if (taskConsumerList != null) {
            taskConsumerList.forEach(TaskConsumer::stop);
        }
        started = false;
        log.info("TaskManager stopped.");
    }

    /**
     * Keys come out in insertion order: started first, then providerStatus and consumerStatus,
     * which appear only after start has built those components.
     */
    Map<String, Object> getStatus() {
        Map<String, Object> status = new LinkedHashMap<>(16);
        status.put("started", started);
        if (taskProducer != null) {
            status.put("providerStatus", taskProducer.getStatus());
        }
        if (taskConsumerList != null) {
            List<String> consumerInfo = taskConsumerList.stream()
                    .map(t -> t.getStatus().toString()).collect(Collectors.toList());
            status.put("consumerStatus", consumerInfo);
        }
        return status;
    }

    /**
     * Acts only on the first consumer whose name matches exactly; an unknown name is silently
     * ignored, and validation runs only after a match. The accepted range is 0 to the executor's
     * core pool size inclusive; with a core size of 8, 8 is set and 9 throws.
     */
    void setConsumerPermits(final String consumerName, final int permits) {
        taskConsumerList.stream()
                .filter(t -> t.getConsumerName().equals(consumerName))
                .findFirst()
                .ifPresent(taskConsumer -> {
                    if (permits < 0) {
                        throw new KDBizException("Invalid permits: " + permits);
                    }
                    if (permits > taskConsumer.getExecutorCorePoolSize()) {
                        throw new KDBizException("Permits can't large executor core pool size: " + taskConsumer.getExecutorCorePoolSize());
                    }
                    taskConsumer.getBackPressure().setMaxPermits(permits);
                });
    }

    List<Map<String, Object>> getConsumerInfo() {
        return taskConsumerList.stream().map(taskConsumer -> {
            Map<String, Object> info = new LinkedHashMap<>(16);
            info.put("consumerName", taskConsumer.getConsumerName());
            info.put("corePoolSize", taskConsumer.getExecutorCorePoolSize());
            // Reports the permits free right now, not the configured maximum, so the value drops
            // while tasks are running.
            info.put("permits", taskConsumer.getBackPressure().availablePermits());
            return info;
        }).collect(Collectors.toList());
    }


    /**
     * 提交任务
     */
    Long submitTask(MasterTask masterTask) {
        // Submitting before any start triggers start here, so callers need not start the manager
        // themselves.
        checkStarted();

        // Split and save share one transaction, and the subtasks are queued only after it ends.
        // Any exception marks a rollback and is rethrown as KDBizException carrying only the message.
        List<SubTask> subTasks;
        long masterTaskId;
        try (TXHandle tx = TX.required()) {
            try {
                // 获取任务拆分器
                TaskSplitter splitter = TaskExecutorBuilder.getTaskSplitter(masterTask.getTaskType());
                // 拆分任务
                subTasks = splitter.split(masterTask);
                // The total is the split size, set before the master is saved so the stored row
                // carries it.
                masterTask.setTotalTask(subTasks.size());

                // 保存主任务
                masterTaskId = MasterTaskDao.getInstance().saveMasterTask(masterTask);
                masterTask.setId(masterTaskId);
                // 保存子任务
                subTasks.forEach(subTask -> subTask.setMasterTaskId(masterTaskId));
                SubTaskDao.getInstance().addSubTask(subTasks);

                // 删除过期数据
                deleteOldTask();
            } catch (Exception ex) {
                tx.markRollback();
                log.error(ex.getMessage(), ex);
                throw new KDBizException("Failed to submit task: " + ex.getMessage());
            }
        }
        // 事务提交后再添加任务到阻塞队列
        taskProducer.offerTask(subTasks);
        return masterTaskId;
    }

    private void checkStarted() {
        if (!started) {
            start();
        }
    }

    /** 删除30天之前的数据 **/
    private void deleteOldTask() {
        // Cleanup is handed to the shared pool together with the caller's request context.
        // Exceptions inside it are only logged, so they never reach the submit's rollback
        // handling.
        EpmThreadPools.CommPools.execute(() -> {
            try {
                long currTime = TimeServiceHelper.now().getTime();
                // The int product 30*24*60*60 = 2,592,000 is widened by the long 1000L, giving
                // 2,592,000,000 ms; computed as an int it would exceed Integer.MAX_VALUE.
                long queryTime = currTime - (30 * 24 * 60 * 60 * 1000L); // 30天

                QFilter qFilter = new QFilter("createtime", "<=", new Date(queryTime));
                DynamicObjectCollection dyObjs = QueryServiceHelper.query(
                        "eb_distribu_master_task",
                        "id",
                        new QFilter[]{qFilter});

                if (CollectionUtils.isNotEmpty(dyObjs)) {
                    List<Long> masterTaskIds = dyObjs.stream()
                            .map(dyObj -> dyObj.getLong("id"))
                            .collect(Collectors.toList());
                    // 删除主任务
                    MasterTaskDao.getInstance().deleteById(masterTaskIds);
                    // 删除子任务
                    SubTaskDao.getInstance().deleteByMasterId(masterTaskIds);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

        }, RequestContext.get());
    }
}
