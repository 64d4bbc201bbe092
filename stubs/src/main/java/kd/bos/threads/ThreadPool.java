// Stand-in for the platform's named thread pool: runs tasks on a JDK executor, each task under a
// request context (the one given, else the submitting thread's).
package kd.bos.threads;

import kd.bos.context.RequestContext;

public interface ThreadPool {

    void execute(Runnable task);

    void execute(Runnable task, RequestContext context);
}
