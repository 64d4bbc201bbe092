/*
 * Wraps a java.util.concurrent.Semaphore so its total permit count can change while permits are
 * held. The tracked maximum is compared with the requested one, and the difference is either
 * released into the semaphore or removed with the protected reducePermits, which a nested subclass
 * exposes.
 */
package kd.epm.eb.common.taskdistributed.backpressure;

import java.util.concurrent.Semaphore;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ResizableSemaphore {
    private static final Log log = LogFactory.getLog(ResizableSemaphore.class);
    private final FlexibleSemaphore semaphore;  // 底层信号量
    private int maxPermits;                // 最大许可数

    public ResizableSemaphore(int initialPermits) {
        this.semaphore = new FlexibleSemaphore(initialPermits);
        this.maxPermits = initialPermits;
    }

    // 修改最大许可数
    public synchronized void setMaxPermits(int newMax) {
        if (newMax < 1) {
            throw new IllegalArgumentException("Invalid max permits: " + newMax);
        }

        // Only the difference is applied, so permits already taken stay counted against the new
        // limit.
        int delta = newMax - this.maxPermits;
        if (delta == 0) {
            return;
        }

        if (delta > 0) {  // 扩展许可数
            semaphore.release(delta);
        } else {          // 收缩许可数
            // Shrinking can push available permits below zero while slots are in use. For example,
            // with a maximum of 5 and 4 slots held, 1 is available; cutting to 2 removes 3 and
            // leaves -2, so tryAcquire fails until enough releases arrive.
            semaphore.reducePermits(-delta);
        }

        this.maxPermits = newMax;
        log.info("new permits: {}, currAvailablePermits: {}", newMax, availablePermits());
    }

    // 委托方法
    public boolean tryAcquire() {
        return semaphore.tryAcquire();
    }

    public void release() {
        semaphore.release();
    }

    public int availablePermits() {
        return semaphore.availablePermits();
    }

    // 扩展Semaphore暴露保护方法
    private static class FlexibleSemaphore extends Semaphore {
        private static final long serialVersionUID = -902061421870966698L;

        FlexibleSemaphore(int permits) {
            super(permits);
        }

        @Override
        protected void reducePermits(int reduction) {
            super.reducePermits(reduction);
        }
    }
}
