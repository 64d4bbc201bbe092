// Stand-in for the platform's concurrency limiter: one semaphore per (scene, business code) in
// this process. The number of slots of a scene is the configuration value "limiter.<scene>"
// (default 10); acquire does not wait, release gives the slot back.
package kd.bos.limiter.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import kd.bos.limiter.exception.AcquireFailedException;
import kd.bos.util.ConfigurationUtil;

public class ConcurrencyLimiter {

    private static final Map<String, Semaphore> SLOTS = new ConcurrentHashMap<>();

    private final Semaphore semaphore;
    private boolean released;

    private ConcurrencyLimiter(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public static ConcurrencyLimiter acquire(String scene, String bizCode) throws AcquireFailedException {
        Semaphore semaphore = SLOTS.computeIfAbsent(scene + "/" + bizCode,
                k -> new Semaphore(ConfigurationUtil.getInteger("limiter." + scene, 10)));
        if (!semaphore.tryAcquire()) {
            throw new AcquireFailedException("concurrency limit reached: " + scene + "/" + bizCode);
        }
        return new ConcurrencyLimiter(semaphore);
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            semaphore.release();
        }
    }
}
