// Stand-in for the platform's configuration center: values are JVM system properties; set()
// changes one and tells the listeners registered with observeChange.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigurationUtil {

    /** Told of a changed value: the old and the new value (null when removed). */
    @FunctionalInterface
    public interface ConfigurationChangeListener {
        void onChange(Object oldValue, Object newValue);
    }

    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static int getInteger(String key, int defaultValue) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void set(String key, String value) {
        String old = value == null ? System.clearProperty(key) : System.setProperty(key, value);
        for (ConfigurationChangeListener listener : LISTENERS.getOrDefault(key, List.of())) {
            listener.onChange(old, value);
        }
    }
}
