// Stand-in for a member of the formula engine's cube model: its dimension and the properties it was
// given (e.g. "datatype" of a metric).
package kd.epm.eb.algo.olap.impl;

import java.util.HashMap;
import java.util.Map;

public class MemberImpl {

    private final DimensionImpl dimension;
    private final Map<String, Object> properties = new HashMap<>();

    public MemberImpl(DimensionImpl dimension) {
        this.dimension = dimension;
    }

    public DimensionImpl getDimension() {
        return dimension;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
