/*
 * In-memory map from string key to object, shared by all callers in this JVM. Its typed read
 * returns null for a missing key or for a value of another type. Being a ConcurrentHashMap, it
 * rejects null keys and values with an exception.
 */
package kd.epm.eb.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 共享对象缓存：按 key 保存对象（如锁主键的最近时间戳），取值时按类型转换.
 */
public class CacheServiceHelper {

    private static final Map<String, Object> cache = new ConcurrentHashMap<>(16);

    /**
     * 取缓存值；不存在或类型不符时返回 null
     */
    public static <T> T get(String key, Class<T> type) {
        Object value = cache.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static void put(String key, Object value) {
        cache.put(key, value);
    }

    public static void remove(String key) {
        cache.remove(key);
    }
}
