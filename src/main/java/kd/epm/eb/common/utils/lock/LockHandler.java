package kd.epm.eb.common.utils.lock;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.utils.LogStats;

/**
 * 加锁处理器：Lock.doLock 使用
 * 调用方实现，提供锁类型、锁键及锁内处理逻辑
 */
public interface LockHandler {

    /**
     * 加锁前准备，返回值传入 lockDo
     */
    Object beforeLock();

    /**
     * 耗时统计，可为空
     */
    LogStats getStats();

    /**
     * 锁类型，如 Lock.LOCK_TYPE_CONTROL
     */
    String getLockType();

    /**
     * 锁键：主键 -> 子键，子键为空时锁住整个主键
     */
    Map<Long, Set<Long>> getLockKeys();

    /**
     * 主键 -> 时间戳(Long)
     */
    Map<Long, ?> getLockTimestamps();

    /**
     * 锁内处理
     * @param obj beforeLock 的返回值
     */
    void lockDo(Object obj);
}
