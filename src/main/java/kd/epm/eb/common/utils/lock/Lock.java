/*
 * Serializes work on shared budget resources across services with distributed locks. Keys take the
 * form eb/<lockType>/<mainKey> for a whole resource, or eb/<lockType>/<mainKey>/<subKey> for one
 * part of it. doLock gets the type, keys and timestamps from a LockHandler. It reconciles whole
 * and partial locks through a timestamp cached per main key and the waitAllUnLock helpers, takes
 * every needed lock, bumps counters in t_eb_transaction through dbLock, and then runs the
 * handler's work in a new transaction. lock is a simpler single-key wrapper around a consumer.
 */
package kd.epm.eb.common.utils.lock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.resource.ControlException;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 锁：
 * 多服务间锁住同一个逻辑资源使用分布式锁
 */
public class Lock {

    private static final Log log = LogFactory.getLog(Lock.class);

    /**
     * 预算控制锁
     */
    public static final String LOCK_TYPE_CONTROL = "budget/control";

    /**
     * 流程审批锁
     */
    public static final String LOCK_TYPE_AUDIT = "audit/control";

    /**
     * 外部调用引入单据锁
     */
    public static final String LOCK_TYPE_ADJUSTEXTERNAL = "AdjustExternalInvokeServiceImpl/control";


    /**
     * 默认加锁值
     */
    public static final long DEFAULT_LOCK_KEY = 0;

    /**
     * getLockKey returns this value for the control type; every other type, audit included, gets
     * DEFAULT_LOCK_KEY.
     */
    public static final long CONTROL_LOCK_KEY = 9009;

    public static final long AUDIT_DEFAULT_LOCK_KEY = 8888;
    public static final long AUDIT_LOCK_KEY = 9999;


    /**
     * Milliseconds doLock waits for each final key lock, here 30 000; the main-key probes use a
     * fixed 120 000 ms instead.
     */
    public static final long MAX_LOCK_TIME = 30 * 1000;

    public static final long AUDIT_MAX_LOCK_TIME = 30 * 1000;


    /**
     * 获取加锁主键
     */
    public static String getLockKey(String lockType) {
        // Example: getLockKey("budget/control") returns "9009", while "audit/control" or null
        // returns "0".
        String lockKey = String.valueOf(DEFAULT_LOCK_KEY);
        if (LOCK_TYPE_CONTROL.equals(lockType)) {
            lockKey = String.valueOf(CONTROL_LOCK_KEY);
        }
        return lockKey;
    }

    /**
     * Chooses the failure that matches the lock type: control locks go to
     * ControlException.errorControlLock, and every other type goes to errorLock; despite the name,
     * nothing is returned.
     */
    public static void getLockErrorMessage(String lockType) throws KDBizException {
        if (LOCK_TYPE_CONTROL.equals(lockType)) {
            ControlException.errorControlLock();
        }
        else {
            ControlException.errorLock();
        }
    }

    /**
     * Works in three stages: probe and reconcile each main key, acquire the collected key set,
     * then run handler.lockDo inside a new transaction after dbLock. In handler.getLockKeys, a
     * null or empty sub-key set means the whole main resource. The finally blocks have already
     * unlocked and closed every lock in the returned list, so callers cannot release anything
     * through it.
     */
    public static List<DLock> doLock(LockHandler handler) {
        if (handler == null)
            throw new KDBizException("error lock parameter. LockHandler is null.");
        // beforeLock runs before any lock is taken, and its result is passed unchanged to lockDo.
        Object obj = handler.beforeLock();
        if (handler.getStats() != null)
            handler.getStats().addInfo("begin-try-Dlock.");
        String _lockType = handler.getLockType();
        if (StringUtils.isEmpty(_lockType)) {
            throw new KDBizException("error lock key.");
        }

        Map<Long,Set<Long>> allLockKeys = handler.getLockKeys();
        Set<String> lockKeySet = new HashSet<>(10);

        boolean isLocked = false;
        if (allLockKeys != null && !allLockKeys.isEmpty()) {
            for (Map.Entry<Long, Set<Long>> entry : allLockKeys.entrySet()) {

                // Example: type budget/control with main key 5 gives eb/budget/control/5, and its
                // sub key 7 becomes eb/budget/control/5/7.
                String _lockMainKey = "eb/"+_lockType+"/" + entry.getKey();
                Set<Long> _lockKeys = entry.getValue();

                if (_lockKeys != null && !_lockKeys.isEmpty()) {
                    DLock lock = null;
                    // Taking the main lock and releasing it at once makes this caller wait until
                    // any whole-resource holder has finished, so a partial lock cannot slip in
                    // under a full lock.
                    try {
                        //先全锁 防止因无父锁造成未加锁情况
                        lock = DLock.create(_lockMainKey);
                        isLocked = lock.tryLock(120000L);
                        if (!isLocked) {
                            getLockErrorMessage(_lockType);
                        }
                    }
                    finally {
                        if (lock != null) {
                            if (isLocked) {
                                lock.unlock();
                            }
                            lock.close();
                        }
                    }

                    // The cached timestamp records which batch of partial lockers last used this
                    // main key. A caller with a different timestamp, or with none (treated as 0),
                    // first waits for all current partial locks under the key to drain, then
                    // records its own timestamp.
                    Long thisTimeStamp = (Long) handler.getLockTimestamps().get(entry.getKey());
                    if (thisTimeStamp == null) {
                        thisTimeStamp = 0L;
                    }
                    Long lastTimestamp = CacheServiceHelper.get(_lockMainKey, Long.class);
                    if (!thisTimeStamp.equals(lastTimestamp)) {
                        waitAllUnLock(handler, _lockMainKey);
                    }
                    CacheServiceHelper.put(_lockMainKey, thisTimeStamp);

                    for (Long key : _lockKeys) {
                        String lockKey = _lockMainKey + "/" +key;
                        lockKeySet.add(lockKey);
                    }
                    continue;
                }

                //全锁：判断父是否全锁
                Long lastTimestamp = CacheServiceHelper.get(_lockMainKey, Long.class);
                // A cached timestamp means partial locks may still be held under this main key, so
                // the code waits for them before taking the whole key. Removing the entry
                // afterwards makes the next partial locker's timestamp mismatch, so it waits too.
                if (lastTimestamp != null) {
                    waitAllUnLock(handler, _lockMainKey);
                }
                //如果是全锁先清除原子锁
                CacheServiceHelper.remove(_lockMainKey);

                lockKeySet.add(_lockMainKey);
            }
        }

        log.info("budget-control-lock-log : Lock-doLock-lockKeySet="+ JSONUtils.toString(lockKeySet));

        List<DLock> dlockList = new ArrayList<>(lockKeySet.size());
        try {
            for (String lockKey : lockKeySet) {
                DLock lock = DLock.create(lockKey);
                // Each key waits up to MAX_LOCK_TIME. On timeout the lock is closed here, because
                // it never enters dlockList, which is what the finally blocks clean up.
                if (!lock.tryLock(MAX_LOCK_TIME)) {
                    log.info("lock-tryLock-error:"+lockKey);
                    lock.close();
                    getLockErrorMessage(_lockType);
                    continue;
                }
                dlockList.add(lock);
            }

            log.info("budget-control-lock-log : Lock-doLock-end-tryLock-timestamp="+ JSONUtils.toString(handler.getLockTimestamps()));

            if (handler.getStats() != null)
                handler.getStats().add("end-try-Dlock.");

            // The new transaction holds both the counter updates and the handler's work. Any
            // throwable marks it for rollback before being rethrown, and the key locks are
            // released only after the transaction has been closed.
            try (TXHandle tx = TX.requiresNew("eb/"+_lockType+"/txhandle")) {
                try {
                    if (handler.getStats() != null)
                        handler.getStats().addInfo("begin-try-Dblock.");
                    Lock.dbLock(allLockKeys);
                    if (handler.getStats() != null)
                        handler.getStats().add("end-try-Dblock.");
                    long st = System.currentTimeMillis();

                    handler.lockDo(obj);

                    st = System.currentTimeMillis() - st;
                    log.info("budget-control-lock-log : Lock-lockDo-useTime:"+st+".ms");
                    // Work that takes longer than 5 000 ms is logged as a warning.
                    if (st > 1000 * 5) {
                        log.warn(ResManager.loadResFormat("预算扣减锁内处理超时%1$sms", "Lock_0", "epm-eb-common", st));
                    }
                } catch (Throwable ex) {
                    tx.markRollback();
                    throw ex;
                }
            } finally {
                for (DLock lock : dlockList) {
                    lock.unlock();
                }
            }
            return dlockList;
        }
        finally {
            // Closing happens after unlocking; a close failure is only logged, so the remaining
            // locks still get closed.
            for (DLock dlock : dlockList) {
                try {
                    dlock.close();
                }
                catch (Throwable e) {
                    log.info("lock-close-error:", e);
                }
            }
        }
    }


    /**
     * Holds the main key lock (waiting up to 120 000 ms) while draining partial locks, so no new
     * partial locker can pass the probe in doLock in the meantime.
     */
    private static void waitAllUnLock(LockHandler handler, String _lockMainKey) {
        DLock lock = DLock.create(_lockMainKey);
        boolean isLocked = false;
        try {
            isLocked = lock.tryLock(120000L);
            if (!isLocked) {
                getLockErrorMessage(handler.getLockType());
            }
            waitAllUnLockInner(handler, _lockMainKey);
        }
        finally {
            if (lock != null) {
                if (isLocked) {
                    lock.unlock();
                }
                lock.close();
            }
        }
    }

    /**
     * Waits out every existing lock whose key starts with the main key plus a slash, oldest first,
     * by taking and at once releasing each one. If any of them had waiters, those may have
     * acquired it since, so the scan repeats until a pass finds no waiting locks; the number of
     * passes has no limit.
     */
    private static void waitAllUnLockInner(LockHandler handler, String _lockMainKey) {
        Map<String, DLockInfo> allLocks = DLock.getAllLockInfo();
        if (allLocks == null || allLocks.isEmpty()) {
            return;
        }
        if (handler.getStats() != null)
            handler.getStats().add("begin-wait-all-unlock");
        log.info("budget-control-lock-log : begin-wait-all-unlock");
        List<DLockInfo> locklist = new ArrayList<DLockInfo>(allLocks.values());
        locklist.sort((o1, o2) -> o1.getCreateTime().compareTo(o2.getCreateTime()));

        boolean hasWaiting = false;

        for (DLockInfo lockInfo : locklist) {
            // The trailing slash keeps main key 5 from matching locks that belong to main key 50.
            if(!lockInfo.getKey().startsWith(_lockMainKey+"/")) {
                continue;
            }

            if(lockInfo.getWaitingLocks() > 0) {
                hasWaiting = true;
            }

            log.info("budget-control-lock-log : wait-unlock="+lockInfo.getKey()+" waiting="+lockInfo.getWaitingLocks());
            try (DLock dLockOn = DLock.create(lockInfo.getKey())) {
                if (!dLockOn.tryLock(120000L)) {
                    getLockErrorMessage(handler.getLockType());
                } else {
                    dLockOn.unlock();
                }
            }
        }

        if (handler.getStats() != null)
            handler.getStats().add("end-wait-all-unlock");
        log.info("budget-control-lock-log : end-wait-all-unlock");

        if (hasWaiting) {
            waitAllUnLockInner(handler, _lockMainKey);
        }
    }



    /**
     * Runs the consumer under lock eb/<lockKey>, waiting at most outTime ms, and returns true only
     * if the consumer ran. A timeout, or an error while creating, taking, releasing or closing the
     * lock, gives false. An exception from the consumer itself is rethrown after the lock is
     * released.
     */
    public static boolean lock(@NotNull LockConsumer handler, @NotNull String lockKey, long outTime) {
        boolean consumerError = false;
        boolean getLock = true;
        try (DLock lock = DLock.create("eb/" + lockKey)) {
            if(lock.tryLock(outTime)) {
                try {
                    handler.handler();
                }
                catch (Throwable ex) {
                    consumerError = true;
                    throw ex;
                }
                finally {
                    lock.unlock();
                }
            }else {
                getLock = false;
            }
        }
        catch (Throwable ex) {
            if (consumerError)
                throw ex;
            getLock = false;
        }
        return getLock;
    }


	public static void dbLock(@NotNull Long lockMainKey, Set<Long> lockKeys) {}

	/**
	 * Turns the lock keys into row ids of t_eb_transaction: the main key for a whole-resource
	 * entry, otherwise each sub key. Example: {5: [], 6: [7, 8]} gives ids 5, 7 and 8. Rows that
	 * do not exist yet are inserted, then every id's fcount is raised by one; doLock calls this
	 * inside its new transaction.
	 */
	public static void dbLock(Map<Long,Set<Long>> lockKeys) {
        if (lockKeys == null || lockKeys.isEmpty()) {
            return;
        }

        Set<Long> keys = new HashSet<>(10);

        for (Map.Entry<Long, Set<Long>> entry : lockKeys.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                keys.add(entry.getKey());
            } else {
                keys.addAll(entry.getValue());
            }
        }

        // keyList keeps every id for the update below, while keys is pruned down to the ids still
        // missing; the existence query is batched with 1000 parameters each.
        List keyList = new ArrayList(keys);

        List<Map<String, Object>> ids = SqlBatchUtils.batchQuery("select fid from t_eb_transaction"
                + " where fid in(" + SqlBatchUtils.getBatchParamsSql(1000) + ")", keyList);

        for (Map<String, Object> map : ids) {
            keys.remove(IDUtils.toLong(map.get("fid")));
        }

        List<Object[]> params = new ArrayList<>(keys.size());
		//插入不存在的交易分区
		if (!keys.isEmpty()) {
            keys.forEach(f -> {
                params.add(new Object[] {f});
            });
            // Each missing id is inserted with fcount set to the table's current row count; the
            // not-in condition keeps an id that already exists from being inserted again.
            String sql = "insert into t_eb_transaction (fid, fcount)  " +
                    "select a.fid, a.fcount FROM  (select fid, fcount from t_eb_transaction UNION " +
                    "select ?, count(fid) from t_eb_transaction) as a  " +
                    "where a.fid not in (select fid from t_eb_transaction)";
            DB.executeBatch(BgBaseConstant.epm, sql, params);
        }


        params.clear();
        keyList.forEach(f -> {
            params.add(new Object[] {f});
        });

        String  sql = "update t_eb_transaction set fcount = fcount + 1 where fid = ?";
        DB.executeBatch(BgBaseConstant.epm, sql, params);
	}
}
