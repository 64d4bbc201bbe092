/*
 * Subclasses KDBizException and hands the message straight to it, adding no fields.
 */
package kd.epm.eb.common.shrek.exception;

import kd.bos.exception.KDBizException;

/**
 * 写入多维库的值超出存储限制
 */
public class OlapFeildOverException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public OlapFeildOverException(String message) {
        super(message);
    }
}
