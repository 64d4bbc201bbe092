/*
 * Process-wide singleton that registers named Guava LoadingCaches and, on a single background
 * thread, calls cleanUp on each of them every 30 minutes, starting immediately. Only caches
 * created through createCache take part in this periodic cleanup, and cache names must be unique.
 * broadcastCache attaches the caller's request context to a CacheReloadEvent and sends it to every
 * node, including this one.
 */
package kd.epm.eb.common.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.broadcast.BroadcastService;
import kd.epm.eb.common.eventbus.event.CacheReloadEvent;

public class EbCacheManager {
    private static final Log log = LogFactory.getLog(EbCacheManager.class);
    /**
     * Eagerly created, so the cleanup schedule starts when the class is initialised.
     */
    private static final EbCacheManager INSTANCE = new EbCacheManager();
    private final ScheduledExecutorService scheduler;
    private final Map<String, LoadingCache<?, ?>> caches;

    private EbCacheManager() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        caches = new ConcurrentHashMap<>();
        scheduleCacheCleanup();
    }

    public static EbCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * 创建缓存对象
     * @param cacheName 缓存名称
     * @param builder 缓存构建器
     * @param loader 缓存加载器
     * @param <K> 键类型
     * @param <V> 值类型
     * @return 缓存对象
     */
    public <K, V> LoadingCache<K, V> createCache(String cacheName, CacheBuilder<Object, Object> builder,
                                                 CacheLoader<K, V> loader) {
        // A name that is already registered is rejected with IllegalArgumentException.
        if (caches.containsKey(cacheName)) {
            throw new IllegalArgumentException("Cache with name '" + cacheName + "' already exists.");
        }
        // The removal listener logs each removed key. Guava allows only one removal listener per
        // builder, so passing a builder that already has one makes this call throw
        // IllegalStateException.
        LoadingCache<K, V>cache = builder.removalListener(notification ->
                log.info("removalListener:" +notification.getKey() + " is removed")).build(loader);
        caches.put(cacheName, cache);
        return cache;
    }

    private void scheduleCacheCleanup() {
        scheduler.scheduleAtFixedRate(() -> caches.forEach((name, cache) -> {
            // Each cache's failure is caught on its own, so one failing cache does not skip the
            // rest. The catch also keeps the periodic task alive, since an exception escaping a
            // fixed-rate task stops its later runs.
            try {
                log.info("定时清理已过期缓存:"+name);
                cache.cleanUp();
            }catch (Exception e){
                log.warn("定时清理已过期缓存失败:"+name,e);
            }
        }), 0, 30, TimeUnit.MINUTES);
    }

    /**
     * 广播消除缓存消息 - 目前会发送到所有节点，包含自己节点
     * @param cacheReloadEvent 缓存事件
     */
    public void broadcastCache(CacheReloadEvent cacheReloadEvent){
        try {
            // 附加运行参数到事件对象中
            RequestContext requestContext = RequestContext.get();
            // Tenant, account, user and language are taken from the calling thread, so this
            // context travels with the event to the receiving nodes.
            CacheReloadEvent.CacheEventRequestContext eventRequestContext  = new CacheReloadEvent.CacheEventRequestContext(requestContext.getTenantId(),
                    requestContext.getAccountId(), requestContext.getUserId(), requestContext.getLang());
            cacheReloadEvent.setEventRequestContext(eventRequestContext);

            // 参数：应用，消费类路径，方法名称，具体的参数
            BroadcastService.broadcastMessageContainSelfWithApp("eb", "kd.epm.eb.common.mq.consumer.CacheReloadConsumer",
                    "onMessage",new Object[]{cacheReloadEvent});
        }catch (Exception e){
            log.error("缓存广播失败",e);
        }
    }

}
