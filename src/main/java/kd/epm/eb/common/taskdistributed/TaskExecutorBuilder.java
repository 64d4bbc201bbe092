/*
 * Caches one executor and one splitter instance per class name taken from TaskType, created
 * reflectively on first request. Later callers whose task type names the same class share that
 * instance, and nothing is ever evicted.
 */
package kd.epm.eb.common.taskdistributed;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.taskdistributed.model.TaskType;

/**
 * kd.epm.eb.common.taskdistributed
 *
 * 任务执行器构建器
 */
public class TaskExecutorBuilder {

    private static final Map<String, TaskExecutor> executorMap = new ConcurrentHashMap<>(16);
    private static final Map<String, TaskSplitter> splitterMap = new ConcurrentHashMap<>(16);

    /**
     * The class needs a public constructor taking TaskType. The TaskType of the first request for
     * a class name is the one passed in, and later types naming the same class reuse that
     * instance. A failure is wrapped in RuntimeException and nothing is cached, so the next call
     * tries again.
     */
    public static TaskExecutor getTaskExecutor(TaskType taskType) throws Exception {
        String executorClass = taskType.getExecutor();
        return executorMap.computeIfAbsent(executorClass, k -> {
            try {
                Class<?> executorClazz = Class.forName(k);
                Constructor<?> constructor = executorClazz.getConstructor(TaskType.class);
                return (TaskExecutor) constructor.newInstance(taskType);
            } catch (Exception e) {
                throw new RuntimeException("Failed to instantiate TaskExecutor: " + executorClass, e);
            }
        });
    }

    /**
     * Splitters need a public no-argument constructor, because Class.newInstance is used. Caching
     * and failure handling match getTaskExecutor.
     */
    public static TaskSplitter getTaskSplitter(TaskType taskType) throws Exception {
        String splitterClass = taskType.getSplitter();
        return splitterMap.computeIfAbsent(splitterClass, k -> {
            try {
                Class<?> splitterClazz = Class.forName(k);
                return (TaskSplitter) splitterClazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Failed to instantiate TaskSplitter: " + splitterClass, e);
            }
        });
    }

}
