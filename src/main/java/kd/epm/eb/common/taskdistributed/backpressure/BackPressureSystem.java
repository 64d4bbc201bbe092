/*
 * Limits how many tasks run at once with a pool of permits: a caller takes a slot with
 * tryToAcquireSlot before running a task and gives it back with releaseSlot. setMaxPermits resizes
 * the pool at runtime through ResizableSemaphore.
 */
package kd.epm.eb.common.taskdistributed.backpressure;

public class BackPressureSystem {

    private ResizableSemaphore executionSlots;

    public BackPressureSystem(int maxConcurrentTasks) {
        this.executionSlots = new ResizableSemaphore(maxConcurrentTasks);
    }

    public boolean tryToAcquireSlot() {
        return executionSlots.tryAcquire();
    }


    public void releaseSlot() {
        executionSlots.release();
    }

    public void setMaxPermits(int newMaxPermits) {
        executionSlots.setMaxPermits(newMaxPermits);
    }

    public int availablePermits() {
        return executionSlots.availablePermits();
    }

    @Override
    public String toString() {
        return "Permit: " + executionSlots.availablePermits();
    }
}
