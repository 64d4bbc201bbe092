package kd.epm.eb.common.utils.cache;

import java.util.concurrent.TimeUnit;

/**
 * 共享缓存(字符串键值).
 */
public interface ICache {

    /**
     * 取值, 不存在或已过期时返回 null
     */
    String get(String key);

    /**
     * 存值, 不过期
     */
    void set(String key, String value);

    /**
     * 存值, 超过 timeout 后过期
     */
    void set(String key, String value, int timeout, TimeUnit unit);

    void remove(String key);
}
