// Stand-in for the platform's distributed-lock info: a snapshot of one held lock of the in-process
// lock registry (key, when it was taken, how many are waiting for it).
package kd.bos.dlock;

import java.util.Date;

public class DLockInfo {
    private final String key;
    private final Date createTime;
    private final int waitingLocks;

    DLockInfo(String key, Date createTime, int waitingLocks) {
        this.key = key;
        this.createTime = createTime;
        this.waitingLocks = waitingLocks;
    }

    public String getKey() {
        return key;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getWaitingLocks() {
        return waitingLocks;
    }
}
