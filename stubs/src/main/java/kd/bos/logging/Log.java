// Stand-in for the platform's logger interface: the calls the library makes on a log.
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void warn(String msg);

    void warn(String msg, Throwable t);

    default void warn(Throwable t) {
        warn(String.valueOf(t), t);
    }

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);

    void debug(String msg);

    boolean isWarnEnabled();

    boolean isDebugEnabled();

    /** Logs the message with each "{}" replaced by the next argument. */
    default void info(String format, Object... args) {
        info(fill(format, args));
    }

    default void warn(String format, Object... args) {
        warn(fill(format, args));
    }

    default void error(String format, Object... args) {
        error(fill(format, args));
    }

    static String fill(String format, Object... args) {
        if (format == null || args == null) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
