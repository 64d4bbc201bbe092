// Stand-in for one OR-group of a query: equalities (dimension = member) that must all hold.
package kd.bos.olap.dataSources;

import java.util.LinkedHashMap;
import java.util.Map;

public class AndDimensionFilterItemCollection {
    private final Map<String, String> items = new LinkedHashMap<>();

    public static AndDimensionFilterItemCollection create() {
        return new AndDimensionFilterItemCollection();
    }

    public void addFilter(String dimension, String member) {
        items.put(dimension, member);
    }

    public Map<String, String> getItems() {
        return items;
    }
}
