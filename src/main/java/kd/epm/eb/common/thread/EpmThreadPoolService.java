/*
 * Keeps one cached proxy per pool name and resizes the underlying ThreadPoolExecutor when that
 * pool's configuration value changes. One getInstance overload builds a platform fixed pool sized
 * from configuration; the other registers an EBThreadPoolExecutor that the caller supplies. Both
 * store the result in a shared map while holding that map's lock. Building a proxy registers at
 * most one configuration listener per pool name, tracked in a shared set. On a change, the
 * listener parses the value into core and max sizes, drops invalid pairs, and applies the sizes to
 * the executor; for platform pools it reaches the executor by reflection.
 */
package kd.epm.eb.common.thread;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import kd.bos.exception.KDBizException;
import kd.bos.extension.ConcurrentHashSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ConfigurationUtil;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @Description 线程池服务, 修改线程池大小通过更新MC配置项
 */
public class EpmThreadPoolService {


    public final static Log log = LogFactory.getLog(EpmThreadPoolService.class);

    /**
     * Keyed by pool name, and the first registration wins. A proxy holds either a ThreadPool or an
     * EBThreadPoolExecutor, so asking for the other kind under the same name returns that proxy's
     * null field.
     */
    private final static Map<String, EpmThreadPoolProxy> threadPoolExecutorHandle = new ConcurrentHashMap<>(16);

    /**
     * Pool names that already have a configuration listener, so even if a proxy is built more than
     * once for a name, only one listener is added.
     */
    private final static Set<String> observerKeys = new ConcurrentHashSet(16);

    /**
     * 根据配置类型获取线程池
     *
     * @param threadEnum 线程池配置枚举类
     * @return 线程池
     */
    public static ThreadPool getInstance(final EpmThreadEnum threadEnum) {
        if (threadEnum == null) {
            throw new KDBizException("threadEnum cannot be null");
        }

        synchronized (threadPoolExecutorHandle) {
            // getCorePoolSizeByMc runs and logs on every call, even when the pool is already
            // cached; its size is used only when the pool is first created.
            return getInstance(threadEnum.getPoolName(), getCorePoolSizeByMc(threadEnum), threadEnum.getAppId());
        }
    }

    private static ThreadPool getInstance(String poolName, int threadSize, String appId) {
        synchronized (threadPoolExecutorHandle) {
            // computeIfAbsent creates the pool only on the first request for a name; later calls
            // ignore threadSize and appId, and later size changes arrive only through the
            // configuration listener.
            EpmThreadPoolProxy proxy = threadPoolExecutorHandle.computeIfAbsent(poolName, f -> {
                ThreadPool _threadPool = ThreadPools.newFixedThreadPool(poolName, threadSize, appId);
                // Looks the constant up again from the name; if no constant matches, the proxy has
                // a null enum and registers no listener.
                return new EpmThreadPoolProxy(EpmThreadEnum.getEnumByPoolName(poolName), _threadPool);
            });
            return proxy.getThreadPool();
        }
    }

    public static EBThreadPoolExecutor getInstance(EpmThreadEnum threadEnum, EBThreadPoolExecutor executor) {
        if (threadEnum == null) {
            throw new KDBizException("threadEnum cannot be null");
        }
        if (executor == null) {
            throw new KDBizException("executor cannot be null");
        }

        synchronized (threadPoolExecutorHandle) {
            // The supplied executor is stored only if the name is new; otherwise the cached proxy
            // is returned and the argument is dropped without being used.
            EpmThreadPoolProxy proxy = threadPoolExecutorHandle.computeIfAbsent(threadEnum.getPoolName(),
                    f -> new EpmThreadPoolProxy(threadEnum, executor));
            return proxy.getEbExecutor();
        }
    }

    /**
     * 根据配置类型获取corePoolSize(核心线程数)
     *
     * @param threadEnum 线程池配置枚举类
     * @return 线程池大小
     */
    public static int getCorePoolSizeByMc(EpmThreadEnum threadEnum) {
        if (threadEnum == null) {
            throw new KDBizException("threadEnum cannot be null");
        }

        // The enum's default core size is returned when the key is unset or reading the
        // configuration throws.
        int threadSize = threadEnum.getCorePoolSize();
        try {
            log.info(String.format("--epm-- threadPool - %s - %s", threadEnum.getMcKey(), ConfigurationUtil.getString(threadEnum.getMcKey())));
            // getInteger falls back to the enum default when the key has no value; a value such as
            // "8|16" is not parsed as "core|max" here.
            threadSize = ConfigurationUtil.getInteger(threadEnum.getMcKey(), threadEnum.getCorePoolSize());
        } catch (final Exception ex) {
            log.error("--epm-- threadPool " + CommonServiceHelper.getStackTraceStr(ex));
        }
        return threadSize;
    }

    /**
     * 根据配置类型获取core & max 线程池大小（核心线程数 & 最大线程数）
     *
     * @param threadEnum 线程池配置枚举类
     * @return 线程池大小 [corePoolSize, maxPoolSize]
     */
    public static int[] getPoolSizeByMc(EpmThreadEnum threadEnum) {
        if (threadEnum == null) {
            throw new KDBizException("threadEnum cannot be null");
        }

        // An empty or missing value, or any exception, gives the enum's [core, max] defaults; any
        // other value goes to parsePoolSize.
        int[] poolSize;
        try {
            String value = ConfigurationUtil.getString(threadEnum.getMcKey());
            log.info(String.format("--epm-- threadPool - %s - %s", threadEnum.getMcKey(), ConfigurationUtil.getString(threadEnum.getMcKey())));
            if (StringUtils.isNotEmpty(value)) {
                poolSize = parsePoolSize(value, threadEnum);
            } else {
                poolSize = new int[]{threadEnum.getCorePoolSize(), threadEnum.getMaxPoolSize()};
            }
        } catch (final Exception ex) {
            log.error("--epm-- threadPool " + CommonServiceHelper.getStackTraceStr(ex));
            poolSize = new int[]{threadEnum.getCorePoolSize(), threadEnum.getMaxPoolSize()};
        }
        return poolSize;
    }


    /**
     * Returns [core, max]. "8|16" gives [8,16] and "8" gives [8,8], while "8|16|32" keeps the
     * defaults because it has three parts. With "8|x" for COMM_EXECUTE, core is parsed as 8 before
     * the max parse fails, giving [8,4], which the listener's range check then rejects. The result
     * is never checked here.
     */
    protected static int[] parsePoolSize(String value, EpmThreadEnum threadEnum) {
        if (threadEnum == null) {
            throw new KDBizException("threadEnum cannot be null");
        }

        int corePoolSize = threadEnum.getCorePoolSize(), maxPoolSize = threadEnum.getMaxPoolSize();
        if (StringUtils.isNotEmpty(value)) {
            if (value.contains("|")) {
                // The pipe is escaped because split takes a regular expression, where an unescaped
                // | means alternation.
                String[] values = value.split("\\|");
                if (values.length == 2) {
                    try {
                        corePoolSize = Integer.parseInt(values[0]);
                        maxPoolSize = Integer.parseInt(values[1]);
                    } catch (final Exception ex) {
                        log.error(CommonServiceHelper.getStackTraceStr(ex));
                    }
                }
            } else {
                try {
                    corePoolSize = Integer.parseInt(value);
                    maxPoolSize = corePoolSize;
                } catch (final Exception ex) {
                    log.error(CommonServiceHelper.getStackTraceStr(ex));
                }
            }
        }

        return new int[]{corePoolSize, maxPoolSize};
    }

    /**
     * Pairs a pool with its constant and owns the listener registration. Exactly one of threadPool
     * and ebExecutor is non-null, depending on which constructor was used.
     */
    protected static class EpmThreadPoolProxy {
        private final EpmThreadEnum threadEnum;

        private final ThreadPool threadPool;

        private final EBThreadPoolExecutor ebExecutor;

        public EpmThreadPoolProxy(EpmThreadEnum threadEnum, @NotNull ThreadPool threadPool) {
            this.threadEnum = threadEnum;
            this.threadPool = threadPool;
            this.ebExecutor = null;
            // 监听配置变化以调整线程池大小
            observeChange();
        }

        public EpmThreadPoolProxy(EpmThreadEnum threadEnum, @NotNull EBThreadPoolExecutor executor) {
            this.threadEnum = threadEnum;
            this.threadPool = null;
            this.ebExecutor = executor;
            // 监听配置变化以调整线程池大小
            observeChange();
        }

        protected EpmThreadEnum getThreadEnum() {
            return threadEnum;
        }

        private void observeChange() {
            if (this.getThreadEnum() == null) {
                return;
            }
            String poolName = this.getThreadEnum().getPoolName();
            // Checks without the lock first so that names already registered skip synchronization;
            // observeChangeOnce checks again under the lock.
            if (!observerKeys.contains(poolName)) {
                observeChangeOnce(poolName);
            }
        }

        private void observeChangeOnce(String poolName) {
            synchronized (observerKeys) {
                // Set.add returns false if another thread registered the name in the meantime, so
                // the listener is added only once.
                if (observerKeys.add(poolName)) {
                    observeChange(this.getThreadEnum());
                }
            }
        }

        private void observeChange(EpmThreadEnum threadEnum) {
            if (threadEnum == null) {
                return;
            }
            ConfigurationUtil.observeChange(threadEnum.getMcKey(), (oldValue, newValue) -> {
                // A null new value, such as when the key is removed, leaves the pool's sizes as
                // they are.
                if (newValue == null) {
                    return;
                }
                log.info(String.format("--epm-- threadPool set newValue [%s].", newValue));
                // Values that are not Strings are logged and then ignored without any resize.
                if (newValue instanceof String) {
                    int corePoolSize = threadEnum.getCorePoolSize(), maxPoolSize = threadEnum.getMaxPoolSize();
                    String _newValue = (String) newValue;
                    // Fixed pools accept only a single integer. A value such as "8|16" fails to
                    // parse, so the enum defaults stay in place, pass the range check and are
                    // applied, resetting the pool to its defaults.
                    if (threadEnum.isFixedThreadPool()) {
                        try {
                            corePoolSize = Integer.parseInt(_newValue);
                            maxPoolSize = corePoolSize;
                        } catch (final Exception ex) {
                            log.error(CommonServiceHelper.getStackTraceStr(ex));
                        }
                    } else {
                        try {
                            int[] poolSize = parsePoolSize(_newValue, threadEnum);
                            corePoolSize = poolSize[0];
                            maxPoolSize = poolSize[1];
                        } catch (final Exception ex) {
                            log.error(CommonServiceHelper.getStackTraceStr(ex));
                        }
                    }
                    // Rejects zero, negative and inverted sizes; for example "0" or "8|4" is
                    // logged and the pool keeps its current sizes.
                    if (corePoolSize <= 0 || maxPoolSize <= 0 || maxPoolSize < corePoolSize) {
                        log.warn(String.format("--epm-- threadPool [%s] core_pool_size [%d], maxPoolSize [%d] warn.",
                                threadEnum.getPoolName(), corePoolSize, maxPoolSize));
                        return;
                    }

                    ThreadPoolExecutor executor = getPoolExecutor();
                    if (executor != null) {
                        // A core size above the current max is refused by the JDK, so the max grows first.
                        if (corePoolSize > executor.getMaximumPoolSize()) {
                            executor.setMaximumPoolSize(maxPoolSize);
                        }
                        // Shrinking from 16/16 to 4/4 lowers the core first, so the later max of 4
                        // is not below the core. Growing from 4/4 to 16/16 raised the max above,
                        // so the new core of 16 is accepted.
                        executor.setCorePoolSize(corePoolSize);
                        executor.setMaximumPoolSize(maxPoolSize);
                        log.info(String.format("--epm-- threadPool [%s] set core_pool_size [%d], maxPoolSize [%d] success.",
                                threadEnum.getPoolName(), corePoolSize, maxPoolSize));
                    }
                }
            });
        }

        /**
         * A platform pool's executor is found by reflection, while an EB executor exposes its own;
         * null means the listener skips resizing.
         */
        private ThreadPoolExecutor getPoolExecutor() {
            ThreadPoolExecutor executor = null;
            if (this.threadPool != null) {
                executor = getExecutor(this.threadPool);
            } else if (this.ebExecutor != null) {
                executor = this.ebExecutor.getPoolExecutor();
            }
            return executor;
        }

        public ThreadPool getThreadPool() {
            return threadPool;
        }

        public EBThreadPoolExecutor getEbExecutor() {
            return ebExecutor;
        }
    }

    /**
     * Reads the private field "es", then that object's "delegateService". The result is null if
     * either field is null, the last value is not a ThreadPoolExecutor, or reflection throws.
     */
    public static ThreadPoolExecutor getExecutor(ThreadPool threadPool) {
        if (threadPool == null) {
            return null;
        }
        ThreadPoolExecutor executor = null;
        try {
            // 通过反射读取底层的ThreadPoolExecutor
            Object object = FieldUtils.readField(threadPool, "es", true);
            if (object != null) {
                object = FieldUtils.readField(object, "delegateService", true);
                if (object instanceof ThreadPoolExecutor) {
                    executor = (ThreadPoolExecutor) object;
                }
            }
        } catch (Throwable ex) {
            // Catching Throwable keeps a reflection failure inside this method, so it is logged
            // and returns null instead of escaping into the configuration listener.
            log.error(CommonServiceHelper.getStackTraceStr(ex));
        }
        return executor;
    }
}
