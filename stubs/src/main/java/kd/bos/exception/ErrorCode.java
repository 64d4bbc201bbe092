// Stand-in for the platform's error code: a code and its message text.
package kd.bos.exception;

import java.io.Serializable;

public class ErrorCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
