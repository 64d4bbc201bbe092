/*
 * Tests the distributed lock helpers. doLock takes one lock per sub key under the handler's main
 * key, waits while another holder has one, runs the body with the object beforeLock returned
 * inside a transaction that counts each locked row, and rolls back if the body throws. lock runs a
 * task under a named lock with a wait limit in milliseconds and returns false when the lock stays
 * taken. Keys are random per run so locks and rows from other runs do not interfere.
 */
package kd.epm.eb.common.utils.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kd.bos.db.DB;
import kd.bos.dlock.DLock;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.resource.ControlException;
import kd.epm.eb.common.utils.LogStats;

class LockTest {

    /**
     * Handler whose keys are one main key with the given sub keys, and whose body hands the
     * prepared object to the consumer.
     */
    private static LockHandler handler(long mainKey, Set<Long> subKeys, Consumer<Object> body) {
        return new LockHandler() {
            public Object beforeLock() {
                return "prepared";
            }

            public LogStats getStats() {
                return null;
            }

            public String getLockType() {
                return Lock.LOCK_TYPE_CONTROL;
            }

            public Map<Long, Set<Long>> getLockKeys() {
                return Collections.singletonMap(mainKey, subKeys);
            }

            public Map<Long, ?> getLockTimestamps() {
                return Collections.singletonMap(mainKey, 1L);
            }

            public void lockDo(Object obj) {
                body.accept(obj);
            }
        };
    }

    /**
     * Counter of the transaction row with the given id, or -1 when there is no row.
     */
    private static long count(long id) {
        return DB.query(BgBaseConstant.epm, "select fcount from t_eb_transaction where fid = ?", new Object[]{id},
                rs -> rs.next() ? rs.getLong(1) : -1L);
    }

    /** The section waits for a holder of one of its keys, then runs with row locks counted. */
    @Test
    @Timeout(30)
    void doLockWaitsForHolderAndCountsRows() throws Exception {
        // Random main key from 95,000,000 to 95,999,999, with sub keys main times 10 plus 1 and
        // plus 2.
        long main = 95_000_000L + ThreadLocalRandom.current().nextInt(1_000_000);
        long sub1 = main * 10 + 1, sub2 = main * 10 + 2;
        CountDownLatch held = new CountDownLatch(1);
        AtomicLong releasedAt = new AtomicLong();
        Thread holder = new Thread(() -> {
            // Same lock path doLock uses for sub1, eb/type/main/sub, so doLock has to wait for it.
            try (DLock lock = DLock.create("eb/" + Lock.LOCK_TYPE_CONTROL + "/" + main + "/" + sub1)) {
                lock.tryLock(1000);
                held.countDown();
                // Holds sub1 for 300 ms and records the release time just before unlocking.
                TimeUnit.MILLISECONDS.sleep(300);
                releasedAt.set(System.currentTimeMillis());
                lock.unlock();
            } catch (InterruptedException ignored) {
            }
        });
        holder.setDaemon(true);
        holder.start();
        // Waits until the holder owns the lock, so doLock cannot take sub1 first.
        held.await();

        AtomicLong ranAt = new AtomicLong();
        Object[] received = new Object[1];
        List<DLock> locks = Lock.doLock(handler(main, new HashSet<>(Arrays.asList(sub1, sub2)), obj -> {
            received[0] = obj;
            ranAt.set(System.currentTimeMillis());
        }));

        // One lock per sub key, and the body ran only after the holder let go.
        assertEquals(2, locks.size());
        assertEquals("prepared", received[0]);
        assertTrue(ranAt.get() >= releasedAt.get() && releasedAt.get() > 0);
        long first = count(sub1);
        // Both sub keys got counter rows; first keeps sub1's count for the rollback check.
        assertTrue(first >= 1);
        assertTrue(count(sub2) >= 1);

        // a failing section is rolled back: the row counters stay as they were
        assertThrows(IllegalStateException.class, () -> Lock.doLock(handler(main, Collections.singleton(sub1), obj -> {
            throw new IllegalStateException("boom");
        })));
        // The failed section left sub1's count at first, and a successful one then raises it by
        // exactly one.
        assertEquals(first, count(sub1));
        Lock.doLock(handler(main, Collections.singleton(sub1), obj -> { }));
        assertEquals(first + 1, count(sub1));

        // a key that cannot be taken (the waiting thread is interrupted) refuses with its lock type's message
        Thread.currentThread().interrupt();
        ControlException refused = assertThrows(ControlException.class, () -> Lock.doLock(handler(main + 1, Collections.singleton(sub1), obj -> { })));
        // Clears the interrupt flag so the rest of this test runs uninterrupted.
        Thread.interrupted();
        // This is the fixed message of LOCK_TYPE_CONTROL, the type the handler reports.
        assertEquals("预算控制正在处理中，请稍后重试。", refused.getMessage());
    }

    /** A handler runs under the lock; a second holder is refused after the timeout. */
    @Test
    @Timeout(30)
    void lockRunsHandlerOrRefuses() throws Exception {
        // Random name, so a lock left by another run cannot block this one.
        String key = "test-lock-" + ThreadLocalRandom.current().nextInt();
        AtomicBoolean ran = new AtomicBoolean();
        // 1000 is the wait in milliseconds; a free lock runs the task and returns true.
        assertTrue(Lock.lock(() -> ran.set(true), key, 1000));
        assertTrue(ran.get());

        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // The holder keeps the lock until done is counted down, or for 10 seconds at most.
        Thread holder = new Thread(() -> Lock.lock(() -> {
            held.countDown();
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, key, 1000));
        holder.setDaemon(true);
        holder.start();
        held.await();
        AtomicBoolean second = new AtomicBoolean();
        try {
            // A 200 ms wait on the held lock gives false, and the task is not run.
            assertFalse(Lock.lock(() -> second.set(true), key, 200));
            assertFalse(second.get());
        } finally {
            // Lets the holder finish even when an assertion fails.
            done.countDown();
        }
        holder.join(5000);
        // An exception from the task is thrown again instead of being turned into false.
        assertThrows(IllegalStateException.class, () -> Lock.lock(() -> {
            throw new IllegalStateException("handler error");
        }, key, 1000));
    }
}
