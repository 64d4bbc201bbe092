// Stand-in for the platform's thread-pool factory: fixed pools of daemon threads (a ThreadPool
// whose field "es" holds an object whose field "delegateService" is the live ThreadPoolExecutor,
// so pools can be resized), and one-off background threads.
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public final class ThreadPools {

    private ThreadPools() {
    }

    /** Runs the task once on a new daemon thread with that name, under the caller's context. */
    public static void executeOnce(String name, Runnable task) {
        RequestContext context = RequestContext.get();
        Thread thread = new Thread(() -> {
            RequestContext.set(context);
            task.run();
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static ThreadPool newFixedThreadPool(String name, int size, String appId) {
        return new FixedThreadPool(name, size);
    }

    private static final class DelegateExecutor {
        private final ThreadPoolExecutor delegateService;

        DelegateExecutor(ThreadPoolExecutor delegateService) {
            this.delegateService = delegateService;
        }
    }

    private static final class FixedThreadPool implements ThreadPool {
        private final DelegateExecutor es;

        FixedThreadPool(String name, int size) {
            AtomicInteger seq = new AtomicInteger(1);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), r -> {
                        Thread thread = new Thread(r, name + "-" + seq.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    });
            this.es = new DelegateExecutor(executor);
        }

        @Override
        public void execute(Runnable task) {
            execute(task, RequestContext.get());
        }

        @Override
        public void execute(Runnable task, RequestContext context) {
            es.delegateService.execute(() -> {
                RequestContext old = RequestContext.get();
                RequestContext.set(context);
                try {
                    task.run();
                } finally {
                    RequestContext.set(old);
                }
            });
        }
    }
}
