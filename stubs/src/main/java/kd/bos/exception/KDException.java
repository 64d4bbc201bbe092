// Stand-in for the platform's base runtime exception: an unchecked exception whose message is
// formatted from an error code's text and the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
    }

    private static String format(ErrorCode code, Object[] args) {
        if (code == null) {
            return null;
        }
        String text = code.getMessage();
        if (text != null && args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException ignore) {
                // the text has other '%' signs: keep it as it is
            }
        }
        return text;
    }
}
