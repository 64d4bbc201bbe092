/*
 * Wraps a ThreadPoolExecutor so that each task runs under the RequestContext of the thread that
 * submitted it. Because submit and invokeAll from AbstractExecutorService go through execute, they
 * carry the context too. Lifecycle calls pass straight to the inner pool, and numbered daemon
 * threads come from a per-pool factory.
 */
package kd.epm.eb.common.utils.threadpool;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * 线程池：包装一个 ThreadPoolExecutor，任务在提交者的请求上下文中运行。
 * 池大小可在运行时通过 getPoolExecutor 调整（EpmThreadPoolService 的配置监听）。
 */
public class EBThreadPoolExecutor extends AbstractExecutorService {

    /**
     * Gives each pool its own number for thread names, e.g. EBThreadPool-3-1.
     */
    private static final AtomicInteger POOL_SEQ = new AtomicInteger(1);

    private final ThreadPoolExecutor poolExecutor;

    /**
     * @param poolSize [corePoolSize, maxPoolSize]
     */
    public EBThreadPoolExecutor(int[] poolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                RejectedExecutionHandler handler) {
        // poolSize needs at least two entries; ThreadPoolExecutor throws IllegalArgumentException
        // if the core size is negative or exceeds the maximum, or if the maximum is not positive.
        this.poolExecutor = new ThreadPoolExecutor(poolSize[0], poolSize[1], keepAliveTime, unit, workQueue,
                newThreadFactory(), handler);
    }

    /**
     * 使用默认拒绝策略(AbortPolicy)
     */
    public EBThreadPoolExecutor(int[] poolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        this(poolSize, keepAliveTime, unit, workQueue, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Pool threads are daemon threads, so an idle pool never keeps the JVM alive.
     */
    private static ThreadFactory newThreadFactory() {
        String prefix = "EBThreadPool-" + POOL_SEQ.getAndIncrement() + "-";
        AtomicInteger threadSeq = new AtomicInteger(1);
        return r -> {
            Thread thread = new Thread(r, prefix + threadSeq.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }

    public ThreadPoolExecutor getPoolExecutor() {
        return poolExecutor;
    }

    /**
     * The task runs with the request context of the submitting thread; the pool thread's own
     * context is restored afterwards.
     */
    @Override
    public void execute(Runnable command) {
        // The context is captured at submit time on the caller's thread, not when a worker starts
        // the task.
        RequestContext context = RequestContext.get();
        // The queue and the rejection handler see this wrapping Runnable, not the original
        // command.
        poolExecutor.execute(() -> {
            RequestContext old = RequestContext.get();
            RequestContext.set(context);
            try {
                command.run();
            } finally {
                // Restoring the worker's previous context in finally keeps one task's context from
                // leaking into the next task run by the same thread, even when the task throws.
                RequestContext.set(old);
            }
        });
    }

    @Override
    public void shutdown() {
        poolExecutor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return poolExecutor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return poolExecutor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return poolExecutor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return poolExecutor.awaitTermination(timeout, unit);
    }
}
