/*
 * Business exception for refusals caused by concurrent processing. Each static helper always
 * throws, with a localized message loaded by resource key from epm-eb-common, so a call never
 * returns normally.
 */
package kd.epm.eb.common.resource;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 预算控制异常
 */
public class ControlException extends KDBizException {

    private static final long serialVersionUID = 3524607189054733817L;

    public ControlException(String message) {
        super(message);
    }

    /**
     * 预算控制锁获取失败
     */
    public static void errorControlLock() {
        throw new ControlException(ResManager.loadKDString("预算控制正在处理中，请稍后重试。", "ControlException_0", "epm-eb-common"));
    }

    /**
     * 锁获取失败
     */
    public static void errorLock() {
        throw new ControlException(ResManager.loadKDString("数据正在处理中，请稍后重试。", "ControlException_1", "epm-eb-common"));
    }
}
