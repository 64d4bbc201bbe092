/*
 * Business exception carrying only a message, thrown when a rate limit is reached.
 */
package kd.epm.eb.common.utils.lock;

import kd.bos.exception.KDBizException;

/**
 * 触发限流时抛出
 */
public class LimiterLockException extends KDBizException {

    private static final long serialVersionUID = -4178329652093375318L;

    public LimiterLockException(String message) {
        super(message);
    }
}
