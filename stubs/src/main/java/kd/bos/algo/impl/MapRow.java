// Stand-in machinery (no platform class): a DataSet row backed by a map from lower-case column
// name to value.
package kd.bos.algo.impl;

import java.util.Map;

import kd.bos.algo.Row;

public class MapRow implements Row {

    private final Map<String, Object> values;

    public MapRow(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public Object get(String name) {
        return values.get(name.trim().toLowerCase());
    }

    @Override
    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    @Override
    public Long getLong(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        // A blank string gives null; any other non-numeric string throws NumberFormatException.
        return s.isEmpty() ? null : Long.valueOf(s);
    }

    @Override
    public Integer getInteger(String name) {
        Long v = getLong(name);
        // Narrows with intValue, so longs outside the int range wrap around.
        return v == null ? null : v.intValue();
    }

    @Override
    public Boolean getBoolean(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
