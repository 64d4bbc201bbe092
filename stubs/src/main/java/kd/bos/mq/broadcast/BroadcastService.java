// Stand-in for the platform's MQ broadcast: there is one node (this process), so a broadcast is
// delivered to the named consumer here. The arguments travel as a serialized copy, as over the wire,
// and the named static method runs on the broadcast consumer thread; the call returns once the
// message has been handled (a consumer's failure is logged, as the MQ would, not thrown back).
package kd.bos.mq.broadcast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class BroadcastService {

    private static final Log log = LogFactory.getLog(BroadcastService.class);

    private static final ExecutorService CONSUMER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mq-broadcast-consumer");
        t.setDaemon(true);
        return t;
    });

    private BroadcastService() {
    }

    public static void broadcastMessageContainSelfWithApp(String appId, String className, String methodName, Object[] args) {
        Object[] message = copy(args);
        Method method = findMethod(className, methodName, message.length);
        try {
            CONSUMER.submit(() -> {
                try {
                    method.invoke(null, message);
                } catch (Exception e) {
                    log.error("broadcast consumer failed: " + appId + " " + className + "." + methodName, e);
                }
            }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static Method findMethod(String className, String methodName, int argCount) {
        try {
            for (Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == argCount && Modifier.isStatic(m.getModifiers())) {
                    return m;
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no consumer class " + className, e);
        }
        throw new IllegalArgumentException("no static consumer method " + className + "." + methodName);
    }

    private static Object[] copy(Object[] args) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(args);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (Object[]) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("broadcast message is not serializable", e);
        }
    }
}
