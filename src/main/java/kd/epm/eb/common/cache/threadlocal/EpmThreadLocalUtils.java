/*
 * Tells, per model, whether the dimension cache version should be checked; the answer is true for
 * every model.
 */
package kd.epm.eb.common.cache.threadlocal;

/**
 * 线程内的缓存校验控制
 */
public class EpmThreadLocalUtils {

    private EpmThreadLocalUtils() {
    }

    /**
     * 当前线程是否需要校验体系的缓存版本：每次取缓存都校验
     */
    public static boolean needDimCheckVersion(Long modelId) {
        return true;
    }
}
