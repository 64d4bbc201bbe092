// Stand-in for the platform's service dispatcher: a registry of business services by cloud, app and
// service name. A caller (or a test) registers the service object; invokeBizService calls its public
// method of that name and argument count and returns the result.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    public static void registerBizService(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(key(cloudId, appId, serviceName), service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(key(cloudId, appId, serviceName));
        if (service == null) {
            throw new IllegalStateException("service not found: " + key(cloudId, appId, serviceName));
        }
        int count = params == null ? 0 : params.length;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == count) {
                try {
                    return m.invoke(service, params);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalStateException("method not found: " + key(cloudId, appId, serviceName) + "." + methodName);
    }

    private static String key(String cloudId, String appId, String serviceName) {
        return cloudId + "/" + appId + "/" + serviceName;
    }
}
