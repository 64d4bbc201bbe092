// Stand-in part of the in-memory cube server: one layer of a cube's contents (members, parent ->
// child aggregation factors, cells per measure, and a per-cell log of which transaction wrote
// it). The cube's base layer has no parent; a temporary sandbox is a layer over the base that
// sees everything below it and keeps its own changes (deletions as tombstones) until dropped.
package kd.bos.olap.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.dataSources.AggOperators;

public class CubeLayer {
    private static final Object TOMBSTONE = new Object();

    /** One write of one cell. */
    public static class CellLog {
        public final long transactionId;
        public final long traceId;
        public final String time;
        public final Object value;

        CellLog(long transactionId, long traceId, String time, Object value) {
            this.transactionId = transactionId;
            this.traceId = traceId;
            this.time = time;
            this.value = value;
        }
    }

    private final CubeLayer parent;
    private final Map<String, Set<String>> members = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, AggOperators>>> factors = new LinkedHashMap<>();
    private final Map<String, Map<List<String>, Object>> cells = new LinkedHashMap<>();
    private final Map<String, Map<List<String>, List<CellLog>>> logs = new LinkedHashMap<>();

    public CubeLayer(CubeLayer parent) {
        this.parent = parent;
    }

    public void addMember(String dim, String member) {
        members.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(member);
    }

    public boolean hasMember(String dim, String member) {
        Set<String> own = members.get(dim);
        return (own != null && own.contains(member)) || (parent != null && parent.hasMember(dim, member));
    }

    public Set<String> getMembers(String dim) {
        Set<String> all = parent == null ? new LinkedHashSet<>() : parent.getMembers(dim);
        all.addAll(members.getOrDefault(dim, Collections.emptySet()));
        return all;
    }

    public void addFactor(String dim, String parentMember, String child, AggOperators operator) {
        factors.computeIfAbsent(dim, k -> new LinkedHashMap<>())
                .computeIfAbsent(parentMember, k -> new LinkedHashMap<>()).put(child, operator);
    }

    /** The children of a member with their operators (empty for a leaf). */
    public Map<String, AggOperators> getFactors(String dim, String member) {
        Map<String, AggOperators> all = parent == null ? new LinkedHashMap<>() : parent.getFactors(dim, member);
        Map<String, Map<String, AggOperators>> own = factors.get(dim);
        if (own != null && own.containsKey(member)) {
            all.putAll(own.get(member));
        }
        return all;
    }

    public Object get(String measure, List<String> key) {
        Map<List<String>, Object> own = cells.get(measure);
        if (own != null && own.containsKey(key)) {
            Object v = own.get(key);
            return v == TOMBSTONE ? null : v;
        }
        return parent == null ? null : parent.get(measure, key);
    }

    /** All cells of a measure that hold a value, in the order they were first written. */
    public Map<List<String>, Object> getCells(String measure) {
        Map<List<String>, Object> all = parent == null ? new LinkedHashMap<>() : parent.getCells(measure);
        Map<List<String>, Object> own = cells.get(measure);
        if (own != null) {
            own.forEach((k, v) -> {
                if (v == TOMBSTONE) {
                    all.remove(k);
                } else {
                    all.put(k, v);
                }
            });
        }
        return all;
    }

    /** Writes (null deletes) a cell and logs the write under the transaction. */
    public void put(String measure, List<String> key, Object value, Transaction tx) {
        Map<List<String>, Object> own = cells.computeIfAbsent(measure, k -> new LinkedHashMap<>());
        if (value != null) {
            own.put(key, value);
        } else if (parent != null) {
            own.put(key, TOMBSTONE);
        } else {
            own.remove(key);
        }
        logs.computeIfAbsent(measure, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new ArrayList<>())
                .add(new CellLog(tx.getId(), tx.getTraceId(), tx.getTime(), value));
    }

    public void removeMeasure(String measure) {
        cells.remove(measure);
        logs.remove(measure);
    }

    /** The writes of a cell, oldest first. */
    public List<CellLog> getLog(String measure, List<String> key) {
        List<CellLog> all = parent == null ? new ArrayList<>() : parent.getLog(measure, key);
        Map<List<String>, List<CellLog>> own = logs.get(measure);
        if (own != null && own.containsKey(key)) {
            all.addAll(own.get(key));
        }
        return all;
    }
}
