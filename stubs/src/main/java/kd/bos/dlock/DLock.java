// Stand-in for the platform's distributed lock: an in-process registry of one ReentrantLock per
// key. A DLock is a handle on a key; close() gives back whatever the handle still holds.
package kd.bos.dlock;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

    private static final class Entry {
        final ReentrantLock lock = new ReentrantLock(true);
        volatile Date lockTime;
    }

    private static final Map<String, Entry> REGISTRY = new ConcurrentHashMap<>();

    private final Entry entry;
    private int holds;

    private DLock(String key) {
        this.entry = REGISTRY.computeIfAbsent(key, k -> new Entry());
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Waits up to the given milliseconds for the lock; true when it is taken. */
    public boolean tryLock(long waitMillis) {
        try {
            if (entry.lock.tryLock(waitMillis, TimeUnit.MILLISECONDS)) {
                if (entry.lock.getHoldCount() == 1) {
                    entry.lockTime = new Date();
                }
                holds++;
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock() {
        if (holds > 0 && entry.lock.isHeldByCurrentThread()) {
            holds--;
            entry.lock.unlock();
        }
    }

    @Override
    public void close() {
        while (holds > 0 && entry.lock.isHeldByCurrentThread()) {
            unlock();
        }
    }

    /** The locks held right now, by key. */
    public static Map<String, DLockInfo> getAllLockInfo() {
        Map<String, DLockInfo> infos = new LinkedHashMap<>();
        REGISTRY.forEach((key, entry) -> {
            Date lockTime = entry.lockTime;
            if (entry.lock.isLocked() && lockTime != null) {
                infos.put(key, new DLockInfo(key, lockTime, entry.lock.getQueueLength()));
            }
        });
        return infos;
    }
}
