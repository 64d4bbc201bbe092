/*
 * Callback with no input or result, run while a lock is held.
 */
package kd.epm.eb.common.utils.lock;

/**
 * 锁内处理：Lock.lock 使用
 */
@FunctionalInterface
public interface LockConsumer {

    void handler();
}
