/*
 * Mutable flags passed with a write. By default, values replace rather than add and data locks are
 * checked. A write that hits locked data raises an error by default instead of skipping those
 * cells. Each setter changes one flag.
 */
package kd.epm.eb.common.olapdao;

/**
 * 写入选项
 */
public class OlapWriteOption {

    // 是否增量写入(与已有值相加)
    private boolean increment = false;
    // 是否忽略数据锁定
    private boolean ignoreDataLock = false;
    // 写入锁定数据时是否报错(否则跳过锁定的单元格)
    private boolean dataLockThrowErr = true;

    public boolean isIncrement() {
        return increment;
    }

    public void setIncrement(boolean increment) {
        this.increment = increment;
    }

    public boolean isIgnoreDataLock() {
        return ignoreDataLock;
    }

    public void setIgnoreDataLock(boolean ignoreDataLock) {
        this.ignoreDataLock = ignoreDataLock;
    }

    public boolean isDataLockThrowErr() {
        return dataLockThrowErr;
    }

    public void setDataLockThrowErr(boolean dataLockThrowErr) {
        this.dataLockThrowErr = dataLockThrowErr;
    }
}
