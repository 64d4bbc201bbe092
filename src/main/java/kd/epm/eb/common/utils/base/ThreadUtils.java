/*
 * Finds the caller's stack frame for logging by skipping frames from Thread, from this class and
 * from one named class.
 */
package kd.epm.eb.common.utils.base;

/**
 * 线程工具类.
 */
public class ThreadUtils {

    private static final String CLASS_NAME = ThreadUtils.class.getName();

    /**
     * 当前线程调用栈中第一个不属于给定类（及本类、Thread）的栈帧，用作日志的调用方标识
     */
    public static String getExcludedStackTraceElementString(String excludedClassName) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            // Names must match exactly, so nested or lambda classes of the excluded class (Name$1)
            // are not skipped.
            if (Thread.class.getName().equals(className) || CLASS_NAME.equals(className)
                    || className.equals(excludedClassName)) {
                continue;
            }
            return element.toString();
        }
        return "";
    }
}
