// Stand-in for the cube client's property bag: the string parameters of a server function call
// and the string results it answers with.
package kd.bos.olap.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBag {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
