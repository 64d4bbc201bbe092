/*
 * Keeps string values in one process-wide ConcurrentHashMap behind a singleton; each entry carries
 * its expiry instant, and expired entries are removed lazily when get finds them.
 */
package kd.epm.eb.common.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 共享缓存入口: 本进程内的键值缓存, 每个键可带过期时间.
 */
public class Cache implements ICache {

    private static final Cache instance = new Cache();

    /**
     * 值及其过期时刻(毫秒, Long.MAX_VALUE 为不过期)
     */
    private static final class Item {
        private final String value;
        private final long expireAt;

        private Item(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private final Map<String, Item> items = new ConcurrentHashMap<>();

    private Cache() {
    }

    public static ICache get() {
        return instance;
    }

    @Override
    public String get(String key) {
        if (key == null) {
            return null;
        }
        Item item = items.get(key);
        if (item == null) {
            return null;
        }
        if (System.currentTimeMillis() >= item.expireAt) {
            // Two-argument remove drops the entry only if it is still this expired item, so a
            // value set meanwhile by another thread survives.
            items.remove(key, item);
            return null;
        }
        return item.value;
    }

    @Override
    public void set(String key, String value) {
        put(key, value, Long.MAX_VALUE);
    }

    @Override
    public void set(String key, String value, int timeout, TimeUnit unit) {
        // A zero or negative timeout makes the entry already expired at the next get.
        put(key, value, System.currentTimeMillis() + unit.toMillis(timeout));
    }

    private void put(String key, String value, long expireAt) {
        // Setting null removes the key instead of storing it; ConcurrentHashMap rejects null keys,
        // so key must not be null here.
        if (value == null) {
            items.remove(key);
        } else {
            items.put(key, new Item(value, expireAt));
        }
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            items.remove(key);
        }
    }
}
