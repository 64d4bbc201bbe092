/*
 * Holds the module's shared thread pools as static fields. Each pool is fetched from
 * EpmThreadPoolService under its own EpmThreadEnum key and is built once, when the class is first
 * initialized, in declaration order. Plain ThreadPool fields take the service's pool as it is.
 * EBThreadPoolExecutor fields pass in a new executor whose size comes from getPoolSizeByMc, along
 * with a time in minutes and a work queue. Four of these use a bounded ArrayBlockingQueue and a
 * rejection handler that raises a localized KDBizException once the queue is full; three use a
 * SynchronousQueue, which holds no waiting tasks, and are given no handler.
 */
package kd.epm.eb.common.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.threads.ThreadPool;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

/**
 * Callers read the fields directly, except the common execute pool, which is private and read only
 * through its getter.
 */
public class EpmThreadPools {

    /**
     * 公共线程池
     */
    public static final ThreadPool CommPools = EpmThreadPoolService.getInstance(EpmThreadEnum.BUDGET_COMMON);

    /**
     * 通用线程池
     */
    public static EBThreadPoolExecutor getCommExecuteThreadPool() {
        // Returns the same instance on each call, because the field is assigned once during class
        // initialization and nothing here builds it again.
        return CommExecuteThreadPool;
    }

    /**
     * Built with a 50-slot ArrayBlockingQueue, and the handler's limit of 50 matches that
     * capacity, so the business error is raised only when the queue is full.
     */
    private static final EBThreadPoolExecutor CommExecuteThreadPool =
            EpmThreadPoolService.getInstance(EpmThreadEnum.COMM_EXECUTE, new EBThreadPoolExecutor(
                    EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.COMM_EXECUTE),
                    5, TimeUnit.MINUTES, new ArrayBlockingQueue<>(50),
                    new ThreadPoolExecutor.AbortPolicy(){
                        // Overrides AbortPolicy's whole method, so AbortPolicy's own
                        // RejectedExecutionException is not thrown here and rejection is reported
                        // only through the KDBizException below.
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
                        {
                            // A shut-down executor also rejects tasks; in that case the limit
                            // check is skipped and nothing is thrown by this handler.
                            if (!e.isShutdown())
                            {
                                // The queue size is read at rejection time: with 50 queued tasks
                                // the check below throws the business message, while a smaller
                                // count returns without throwing and r is not run by this handler.
                                final int queuedCount = e.getQueue().size();
                                if (queuedCount >= 50)
                                {
                                    // The text is loaded through ResManager under key
                                    // EpmThreadPools_0 in epm-eb-common, so the user sees the
                                    // localized message.
                                    throw new KDBizException(ResManager.loadKDString("任务数量已达上限，请稍后重试。", "EpmThreadPools_0", "epm-eb-common", new Object[0]));
                                }
                            }
                        }
                    }));

    /**
     * 规则执行
     */
    public static final ThreadPool RULE_EXECUTION_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_EXECUTION);

    /**
     * 规则调用
     */
    public static final ThreadPool RULE_CALL_EXECUTION_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_CALL_EXECUTION);

    /**
     * 规则日志
     */
    public static final ThreadPool RULE_EXECUTION_LOG_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_EXECUTION_LOG);

    /**
     * 规则 - 获取可信源单元格
     */
    public static final ThreadPool RULE_EXECUTION_GETTRUSTCELL_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_EXECUTION_TRUST_CELL);

    /**
     * 规则 - 绑定单元格
     */
    public static final ThreadPool RULE_EXECUTION_BINDCELL_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_EXECUTION_BIND_CELL);

    /**
     * 规则 - 缓存
     */
    public static final ThreadPool RULE_EXECUTION_CACHE_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_EXECUTION_CACHE);

    /**
     * Consumer pool for rule case execution, laid out like the common pool, with a 50-slot queue
     * and a handler that throws once 50 tasks are queued.
     */
    public static final EBThreadPoolExecutor ruleCaseExecConsumerThreadPool = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_CASE_EXEC_CONSUMER,
            new EBThreadPoolExecutor(EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.RULE_CASE_EXEC_CONSUMER),
                    5, TimeUnit.MINUTES, new ArrayBlockingQueue<>(50),
                    new ThreadPoolExecutor.AbortPolicy(){
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
                        {
                            if (!e.isShutdown())
                            {
                                final int queuedCount = e.getQueue().size();
                                if (queuedCount >= 50)
                                {
                                    // Loads message key POIExportCommand_003 from the
                                    // epm-eb-formplugin resources.
                                    throw new KDBizException(ResManager.loadKDString("系统导出任务数量已达上限，请稍后重试。", "POIExportCommand_003", "epm-eb-formplugin", new Object[0]));
                                }
                            }
                        }
                    }));
    /**
     * 报表导入
     */
    public static final EBThreadPoolExecutor importDataThreadPool = EpmThreadPoolService.getInstance(EpmThreadEnum.REPORT_IMPORT,
            new EBThreadPoolExecutor(EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.REPORT_IMPORT),
                    10, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(20),
                    new ThreadPoolExecutor.AbortPolicy() {
                        // The import pool is set up differently from the others: its queue holds
                        // 20 tasks and its time argument is 10 minutes, so this handler's
                        // threshold is 20 rather than 50.
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                            if (!e.isShutdown()) {
                                final int queuedCount = e.getQueue().size();
                                // Keep this 20 equal to the ArrayBlockingQueue capacity above,
                                // because the error is raised only when the observed queue size
                                // reaches it.
                                if (queuedCount >= 20) {
                                    throw new KDBizException(ResManager.loadKDString("系统导入任务数量已达上限，请稍后重试。", "POIExportCommand_008", "epm-eb-formplugin", new Object[0]));
                                }
                            }
                        }
                    }));

    /**
     * 报表导出
     */
    public static final EBThreadPoolExecutor exportConsumerThreadPool = EpmThreadPoolService.getInstance(EpmThreadEnum.REPORT_EXPORT,
            new EBThreadPoolExecutor(EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.REPORT_EXPORT),
                    5, TimeUnit.MINUTES, new ArrayBlockingQueue<>(50),
                    new ThreadPoolExecutor.AbortPolicy(){
                        // The export consumer handler uses the same 50-task limit and the same
                        // export message as the rule case consumer pool.
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
                        {
                            if (!e.isShutdown())
                            {
                                final int queuedCount = e.getQueue().size();
                                if (queuedCount >= 50)
                                {
                                    throw new KDBizException(ResManager.loadKDString("系统导出任务数量已达上限，请稍后重试。", "POIExportCommand_003", "epm-eb-formplugin", new Object[0]));
                                }
                            }
                        }
                    }));

    /**
     * 报表导出-执行
     */
    public static final EBThreadPoolExecutor exportConsumerExecuteThreadPool = EpmThreadPoolService.getInstance(EpmThreadEnum.REPORT_EXPORT_EXECUTE,
            new EBThreadPoolExecutor(EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.REPORT_EXPORT_EXECUTE),
                    5, TimeUnit.MINUTES, new SynchronousQueue<>()));
    /**
     * 任务分发-高优先级 消费者
     */
    public static final EBThreadPoolExecutor distributeTaskHighConsumerPool = EpmThreadPoolService.getInstance(EpmThreadEnum.DISTRIBUTE_TASK_HIGH_CONSUMER,
            new EBThreadPoolExecutor(EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.DISTRIBUTE_TASK_HIGH_CONSUMER),
                    5, TimeUnit.MINUTES, new SynchronousQueue<>()));

    /**
     * 任务分发-普通优先级 消费者
     */
    public static final EBThreadPoolExecutor distributeTaskNormalConsumerPool = EpmThreadPoolService.getInstance(EpmThreadEnum.DISTRIBUTE_TASK_NORMAL_CONSUMER,
            new EBThreadPoolExecutor(EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.DISTRIBUTE_TASK_NORMAL_CONSUMER),
                    5, TimeUnit.MINUTES, new SynchronousQueue<>()));

    /**
     * 查询数据线程池
     */
    public static final ThreadPool QUERY_DATA_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.EPM_QUERY_DATA);

    /**
     * 规则 执行线程池
     */
    public static final ThreadPool RULE_HANDLE_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_HANDLE);

    /**
     * 规则 中间线程池
     */
    public static final ThreadPool MIDDLE_POOL = EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_MIDDLE);
}
