// Stand-in for the platform's reflection helper: makes a method callable.
package kd.bos.orm.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

    public static void makeAccessible(Method method) {
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
    }
}
