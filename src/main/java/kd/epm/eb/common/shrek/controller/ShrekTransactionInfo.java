/*
 * Holds a write count that starts at zero; only a getter is declared.
 */
package kd.epm.eb.common.shrek.controller;

/**
 * 一次多维库写入事务的信息
 */
public class ShrekTransactionInfo {

    // 有效写入数
    private long validWriteCount = 0L;

    public long getValidWriteCount() {
        return validWriteCount;
    }
}
