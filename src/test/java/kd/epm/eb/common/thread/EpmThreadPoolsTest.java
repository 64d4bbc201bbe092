/*
 * Checks the named EPM thread pools against configuration. Each pool reads a configuration key in
 * core|max or single-number form, live pools are resized when the key changes, and a max below
 * core leaves the pool as it was. It also checks that EpmThreadPoolService keeps the first pool
 * registered under a name. The configuration test restores the defaults before clearing the keys,
 * so later tests see pools at their usual sizes.
 */
package kd.epm.eb.common.thread;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.util.ConfigurationUtil;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

class EpmThreadPoolsTest {

    /** Named pools are sized from configuration and resized when it changes. */
    @Test
    void poolsFollowConfiguration() {
        // Both executors are fetched once up front, and the assertions below read these same
        // objects, showing the pools are resized in place.
        ThreadPoolExecutor comm = EpmThreadPools.getCommExecuteThreadPool().getPoolExecutor();
        ThreadPoolExecutor handle = EpmThreadPoolService.getExecutor(EpmThreadPools.RULE_HANDLE_POOL);
        assertEquals(16, handle.getCorePoolSize());
        try {
            // The value 3|6 sets core 3 and maximum 6, and a single number such as 5 sets the core
            // size.
            ConfigurationUtil.set(EpmThreadEnum.COMM_EXECUTE.getMcKey(), "3|6");
            ConfigurationUtil.set(EpmThreadEnum.RULE_HANDLE.getMcKey(), "5");
            assertEquals(3, comm.getCorePoolSize());
            assertEquals(6, comm.getMaximumPoolSize());
            assertEquals(5, handle.getCorePoolSize());
            assertArrayEquals(new int[]{3, 6}, EpmThreadPoolService.getPoolSizeByMc(EpmThreadEnum.COMM_EXECUTE));

            // a max below core is refused and the pool keeps its size
            ConfigurationUtil.set(EpmThreadEnum.COMM_EXECUTE.getMcKey(), "8|4");
            assertEquals(3, comm.getCorePoolSize());
        } finally {
            // Restores 2|4 and 16 first so the live pools are resized back, then clears both keys;
            // the checks after finally confirm the restore.
            ConfigurationUtil.set(EpmThreadEnum.COMM_EXECUTE.getMcKey(), "2|4");
            ConfigurationUtil.set(EpmThreadEnum.RULE_HANDLE.getMcKey(), "16");
            ConfigurationUtil.set(EpmThreadEnum.COMM_EXECUTE.getMcKey(), null);
            ConfigurationUtil.set(EpmThreadEnum.RULE_HANDLE.getMcKey(), null);
        }
        assertEquals(2, comm.getCorePoolSize());
        assertEquals(16, handle.getCorePoolSize());
    }

    /** The first registration of a name wins; a name registered as a ThreadPool gives no executor. */
    @Test
    void firstRegistrationWins() {
        EBThreadPoolExecutor other = new EBThreadPoolExecutor(new int[]{1, 1}, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1));
        try {
            // COMM_EXECUTE is already registered, so passing another executor returns the existing
            // pool and other is ignored.
            assertSame(EpmThreadPools.getCommExecuteThreadPool(),
                    EpmThreadPoolService.getInstance(EpmThreadEnum.COMM_EXECUTE, other));
            assertNull(EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_HANDLE, other));
            assertSame(EpmThreadPools.RULE_HANDLE_POOL, EpmThreadPoolService.getInstance(EpmThreadEnum.RULE_HANDLE));
        } finally {
            // other was never adopted by the service, so the test shuts it down itself.
            other.shutdown();
        }
    }
}
