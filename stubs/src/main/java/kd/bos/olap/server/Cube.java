// Stand-in part of the in-memory cube server: one cube. Dimensions in a fixed order with their
// members and aggregation factors, measures (FMONEY and those of persistent sandboxes), cells keyed
// by one member of each dimension, data-lock rules, and the transactions that wrote the cells.
// Queries, saves, computes, metadata commands and server functions run here, on the base layer or
// on a connection's temporary sandbox layer.
package kd.bos.olap.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.AggFactorMetadataItem;
import kd.bos.olap.dataSources.AggOperators;
import kd.bos.olap.dataSources.AndDimensionFilterItemCollection;
import kd.bos.olap.dataSources.ComputingCommandInfo;
import kd.bos.olap.dataSources.DimensionFilterItem;
import kd.bos.olap.dataSources.DistinctSelectCommandInfo;
import kd.bos.olap.dataSources.FelLambdaExpressionItem;
import kd.bos.olap.dataSources.FixedDimension;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.MetadataItem;
import kd.bos.olap.dataSources.OlapServerRuntimeException;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.dataSources.ValuePair;
import kd.bos.olap.metadata.MetadataTypes;

public class Cube {
    public static final String DEFAULT_MEASURE = "FMONEY";
    private static final int MAX_ROWS = 5_000_000;

    /** Columns and rows of a query. */
    public static class Result {
        public final String[] columns;
        public final List<Object[]> rows;

        Result(String[] columns, List<Object[]> rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }

    private final String name;
    private final List<String> dimensions;
    private final List<String> measures = new ArrayList<>(Collections.singletonList(DEFAULT_MEASURE));
    private final CubeLayer base = new CubeLayer(null);
    private final Map<String, Map<String, List<String>>> dataLocks = new LinkedHashMap<>();
    private final Map<Long, Transaction> transactions = new LinkedHashMap<>();

    Cube(String name, Map<String, ? extends Collection<String>> dimensionMembers) {
        this.name = name;
        this.dimensions = new ArrayList<>(dimensionMembers.keySet());
        dimensionMembers.forEach((dim, members) -> members.forEach(m -> base.addMember(dim, m)));
    }

    public CubeLayer getBase() {
        return base;
    }

    public synchronized void addFactor(String dim, String parent, String child, AggOperators operator) {
        dimIndex(dim);
        base.addFactor(dim, parent, child, operator);
    }

    /** A lock rule: a cell is locked when each of the rule's dimensions holds one of its members. */
    public synchronized void addDataLock(String lockName, Map<String, ? extends Collection<String>> range) {
        Map<String, List<String>> rule = new LinkedHashMap<>();
        range.forEach((dim, members) -> {
            dimIndex(dim);
            rule.put(dim, new ArrayList<>(members));
        });
        dataLocks.put(lockName, rule);
    }

    private int dimIndex(String dim) {
        int i = dimensions.indexOf(dim);
        if (i < 0) {
            throw new OlapServerRuntimeException("Dimension '" + dim + "' does not exist in cube '" + name + "'.");
        }
        return i;
    }

    private void checkMeasure(String measure) {
        if (!measures.contains(measure)) {
            throw new OlapServerRuntimeException("Measure '" + measure + "' does not exist in cube '" + name + "'.");
        }
    }

    private void checkMember(CubeLayer layer, String dim, String member) {
        if (!layer.hasMember(dim, member)) {
            throw new OlapServerRuntimeException("Member '" + member + "' does not exist in dimension '" + dim + "'.");
        }
    }

    private Transaction newTransaction(Map<String, String> ext, String command) {
        Transaction tx = new Transaction(ext, command);
        transactions.put(tx.getId(), tx);
        return tx;
    }

    private static Object normalize(Object v) {
        if (v instanceof ValuePair) {
            v = ((ValuePair) v).getCurrentValue();
        }
        if (v == null || v instanceof BigDecimal || v instanceof String) {
            return v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v.toString();
    }

    // ---------------------------------------------------------------- select

    /** The leaves under a member with their signs (the member itself when it has no children). */
    private Map<String, Integer> leaves(CubeLayer layer, String dim, String member) {
        Map<String, AggOperators> children = layer.getFactors(dim, member);
        Map<String, Integer> result = new LinkedHashMap<>();
        if (children.isEmpty()) {
            result.put(member, 1);
            return result;
        }
        children.forEach((child, op) -> {
            if (op == AggOperators.NoConsolidationInCurrentDimension) {
                return;
            }
            int sign = op == AggOperators.SUBTRACT ? -1 : 1;
            leaves(layer, dim, child).forEach((leaf, s) -> result.merge(leaf, sign * s, Integer::sum));
        });
        return result;
    }

    /** Stored member -> the requested members it counts for, with signs. */
    private Map<String, List<Object[]>> rollup(CubeLayer layer, String dim, Collection<String> requested, boolean dynamic) {
        Map<String, List<Object[]>> map = new LinkedHashMap<>();
        for (String r : requested) {
            Map<String, Integer> leaves = dynamic ? leaves(layer, dim, r) : Collections.singletonMap(r, 1);
            leaves.forEach((leaf, sign) -> map.computeIfAbsent(leaf, k -> new ArrayList<>()).add(new Object[]{r, sign}));
        }
        return map;
    }

    public synchronized Result select(CubeLayer layer, SelectCommandInfo q) {
        boolean distinct = q instanceof DistinctSelectCommandInfo;
        boolean withCount = distinct && ((DistinctSelectCommandInfo) q).isIncludeDistinctCount();
        List<String> outDims = q.getDimensions();
        int[] outIdx = new int[outDims.size()];
        for (int j = 0; j < outIdx.length; j++) {
            outIdx[j] = dimIndex(outDims.get(j));
        }
        List<String> meas = q.getMeasures().isEmpty() ? Collections.singletonList(DEFAULT_MEASURE) : q.getMeasures();
        meas.forEach(this::checkMeasure);
        boolean dynamic = !q.isExcludeDynamicCalcResult();
        Map<Integer, Map<String, List<Object[]>>> cand = new LinkedHashMap<>();
        q.getFilters().forEach((dim, members) -> cand.put(dimIndex(dim), rollup(layer, dim, members, dynamic)));
        List<Map<Integer, Map<String, List<Object[]>>>> orGroups = new ArrayList<>();
        for (AndDimensionFilterItemCollection group : q.getOrFilters()) {
            Map<Integer, Map<String, List<Object[]>>> g = new LinkedHashMap<>();
            group.getItems().forEach((dim, member) -> g.put(dimIndex(dim), rollup(layer, dim, Collections.singleton(member), dynamic)));
            orGroups.add(g);
        }

        Map<List<String>, Object[]> acc = new LinkedHashMap<>();
        Map<List<String>, Integer> counts = new LinkedHashMap<>();
        for (int mi = 0; mi < meas.size(); mi++) {
            for (Map.Entry<List<String>, Object> cell : layer.getCells(meas.get(mi)).entrySet()) {
                List<String> key = cell.getKey();
                if (!orGroups.isEmpty() && orGroups.stream().noneMatch(g -> g.entrySet().stream()
                        .allMatch(e -> e.getValue().containsKey(key.get(e.getKey()))))) {
                    continue;
                }
                int factor = 1;
                boolean skip = false;
                List<List<Object[]>> outCands = new ArrayList<>();
                for (int i = 0; i < key.size() && !skip; i++) {
                    List<Object[]> c = cand.containsKey(i) ? cand.get(i).get(key.get(i))
                            : Collections.singletonList(new Object[]{key.get(i), 1});
                    if (c == null || c.isEmpty()) {
                        skip = true;
                    } else if (!contains(outIdx, i)) {
                        factor *= c.stream().mapToInt(o -> (Integer) o[1]).sum();
                    }
                }
                if (skip) {
                    continue;
                }
                for (int idx : outIdx) {
                    outCands.add(cand.containsKey(idx) ? cand.get(idx).get(key.get(idx))
                            : Collections.singletonList(new Object[]{key.get(idx), 1}));
                }
                final int mIndex = mi;
                final int f = factor;
                cross(outCands, 0, new ArrayList<>(), 1, (outKey, sign) -> {
                    Object[] vals = acc.computeIfAbsent(outKey, k -> new Object[meas.size()]);
                    vals[mIndex] = add(vals[mIndex], cell.getValue(), sign * f);
                    if (mIndex == 0) {
                        counts.merge(outKey, 1, Integer::sum);
                    }
                });
            }
        }

        Collection<List<String>> keys = acc.keySet();
        if (!distinct && !q.isExcludeNull() && !q.isExcludeNullOrDefault()) {
            List<List<Object[]>> all = new ArrayList<>();
            for (String dim : outDims) {
                Collection<String> ms = q.getFilters().containsKey(dim) ? q.getFilters().get(dim) : layer.getMembers(dim);
                List<Object[]> l = new ArrayList<>();
                ms.forEach(m -> l.add(new Object[]{m, 1}));
                all.add(l);
            }
            List<List<String>> full = new ArrayList<>();
            cross(all, 0, new ArrayList<>(), 1, (k, s) -> {
                if (full.size() >= MAX_ROWS) {
                    throw new OlapServerRuntimeException("Query of cube '" + name + "' is too large.");
                }
                full.add(k);
            });
            keys = full;
        }
        List<Object[]> rows = new ArrayList<>();
        for (List<String> k : keys) {
            Object[] vals = acc.getOrDefault(k, new Object[meas.size()]);
            if (!distinct && q.isExcludeNullOrDefault() && allNullOrDefault(vals)) {
                continue;
            }
            if (q.getTop() > 0 && rows.size() >= q.getTop()) {
                break;
            }
            List<Object> row = new ArrayList<>();
            if (withCount) {
                row.add(counts.getOrDefault(k, 0));
            } else if (!distinct) {
                row.addAll(java.util.Arrays.asList(vals));
            }
            row.addAll(k);
            rows.add(row.toArray());
        }
        List<String> cols = new ArrayList<>();
        if (withCount) {
            cols.add("COUNT");
        } else if (!distinct) {
            cols.addAll(meas);
        }
        cols.addAll(outDims);
        return new Result(cols.toArray(new String[0]), rows);
    }

    private static boolean contains(int[] arr, int v) {
        for (int a : arr) {
            if (a == v) {
                return true;
            }
        }
        return false;
    }

    private static boolean allNullOrDefault(Object[] vals) {
        for (Object v : vals) {
            if (v instanceof BigDecimal ? ((BigDecimal) v).signum() != 0 : (v != null && !"".equals(v))) {
                return false;
            }
        }
        return true;
    }

    private static Object add(Object prev, Object value, int sign) {
        if (value instanceof BigDecimal) {
            BigDecimal base = prev instanceof BigDecimal ? (BigDecimal) prev : BigDecimal.ZERO;
            return base.add(((BigDecimal) value).multiply(BigDecimal.valueOf(sign)));
        }
        return value;
    }

    private interface Sink {
        void accept(List<String> key, int sign);
    }

    private static void cross(List<List<Object[]>> lists, int i, List<String> prefix, int sign, Sink sink) {
        if (i == lists.size()) {
            sink.accept(new ArrayList<>(prefix), sign);
            return;
        }
        for (Object[] c : lists.get(i)) {
            prefix.add((String) c[0]);
            cross(lists, i + 1, prefix, sign * (Integer) c[1], sink);
            prefix.remove(prefix.size() - 1);
        }
    }

    // ---------------------------------------------------------------- save

    /** Applies the rows of a writer (value slots first, then the save's dimensions) as one transaction. */
    public synchronized void save(CubeLayer layer, SaveCommandInfo cmd, List<Object[]> rows) {
        String[] meas = cmd.getMeasures() == null || cmd.getMeasures().length == 0 ? new String[]{DEFAULT_MEASURE} : cmd.getMeasures();
        for (String m : meas) {
            checkMeasure(m);
        }
        int[] rowPos = new int[dimensions.size()];
        String[] fixed = new String[dimensions.size()];
        java.util.Arrays.fill(rowPos, -1);
        for (int j = 0; j < cmd.getDimensions().size(); j++) {
            rowPos[dimIndex(cmd.getDimensions().get(j))] = meas.length + j;
        }
        for (FixedDimension fd : cmd.getFixedDimensions()) {
            fixed[dimIndex(fd.getDimension())] = fd.getMember();
        }
        List<List<String>> keys = new ArrayList<>(rows.size());
        List<Object[]> kept = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            List<String> key = new ArrayList<>(dimensions.size());
            for (int i = 0; i < dimensions.size(); i++) {
                String member = rowPos[i] >= 0 ? (String) row[rowPos[i]] : fixed[i];
                if (member == null) {
                    throw new OlapServerRuntimeException("Dimension '" + dimensions.get(i) + "' has no member in the save to cube '" + name + "'.");
                }
                checkMember(layer, dimensions.get(i), member);
                key.add(member);
            }
            String lock = cmd.isIgnoreDataLock() ? null : lockOf(key);
            if (lock != null) {
                if (cmd.isDisallowLockData()) {
                    throw new OlapServerRuntimeException("Cell " + key + " is locked by data lock '" + lock + "'.");
                }
                continue;
            }
            keys.add(key);
            kept.add(row);
        }
        Transaction tx = newTransaction(cmd.getExtProperties(), cmd.toString());
        for (int r = 0; r < kept.size(); r++) {
            for (int mi = 0; mi < meas.length; mi++) {
                Object v = normalize(kept.get(r)[mi]);
                if (cmd.isIncrement()) {
                    if (v == null) {
                        continue;
                    }
                    Object old = layer.get(meas[mi], keys.get(r));
                    if (old instanceof BigDecimal && v instanceof BigDecimal) {
                        v = ((BigDecimal) old).add((BigDecimal) v);
                    }
                }
                layer.put(meas[mi], keys.get(r), v, tx);
            }
        }
    }

    private String lockOf(List<String> key) {
        for (Map.Entry<String, Map<String, List<String>>> lock : dataLocks.entrySet()) {
            boolean all = lock.getValue().entrySet().stream()
                    .allMatch(e -> e.getValue().contains(key.get(dimensions.indexOf(e.getKey()))));
            if (all) {
                return lock.getKey();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- compute

    public synchronized void compute(CubeLayer layer, ComputingCommandInfo c) {
        String measure = c.getMainMeaName() == null ? DEFAULT_MEASURE : c.getMainMeaName();
        checkMeasure(measure);
        Map<Integer, Set<String>> filters = new LinkedHashMap<>();
        for (DimensionFilterItem f : c.getFilter()) {
            filters.computeIfAbsent(dimIndex(f.getDimension()), k -> new LinkedHashSet<>()).addAll(f.getMembers());
        }
        StringBuilder text = new StringBuilder("compute ");
        c.getExpressionItems().forEach(e -> text.append(e.getExpressLeft()).append('=').append(e.getExpression()).append("; "));
        Transaction tx = newTransaction(c.getExtProperties(), text.toString());
        for (FelLambdaExpressionItem item : c.getExpressionItems()) {
            String[] target = FelExpression.reference(item.getExpressLeft(), c.getMainDimName());
            int t = dimIndex(target[0]);
            checkMember(layer, target[0], target[1]);
            Set<List<String>> contexts = new LinkedHashSet<>();
            if (c.isFullComputeMode()) {
                List<List<Object[]>> all = new ArrayList<>();
                for (int i = 0; i < dimensions.size(); i++) {
                    Collection<String> ms = i == t ? Collections.singleton(target[1])
                            : filters.containsKey(i) ? filters.get(i) : layer.getMembers(dimensions.get(i));
                    List<Object[]> l = new ArrayList<>();
                    ms.forEach(m -> l.add(new Object[]{m, 1}));
                    all.add(l);
                }
                cross(all, 0, new ArrayList<>(), 1, (k, s) -> contexts.add(k));
            } else {
                for (List<String> key : layer.getCells(measure).keySet()) {
                    boolean in = filters.entrySet().stream().allMatch(e -> e.getKey() == t || e.getValue().contains(key.get(e.getKey())));
                    if (in) {
                        List<String> ctx = new ArrayList<>(key);
                        ctx.set(t, target[1]);
                        contexts.add(ctx);
                    }
                }
            }
            for (List<String> ctx : contexts) {
                Object v = FelExpression.evaluate(item.getExpression(), c.getMainDimName(), (dim, member) -> {
                    List<String> ref = new ArrayList<>(ctx);
                    ref.set(dimIndex(dim), member);
                    return layer.get(measure, ref);
                });
                if (v != null || layer.get(measure, ctx) != null) {
                    layer.put(measure, ctx, normalize(v), tx);
                }
            }
        }
    }

    // ---------------------------------------------------------------- metadata

    public synchronized void metadata(CubeLayer layer, MetadataCommandInfo cmd) {
        String owner = cmd.getOwnerUniqueName();
        if (owner == null || !owner.startsWith(name + ".")) {
            throw new OlapServerRuntimeException("Owner '" + owner + "' is not in cube '" + name + "'.");
        }
        String rest = owner.substring(name.length() + 1);
        if (cmd.getMetadataType() == MetadataTypes.Member) {
            dimIndex(rest);
            for (MetadataItem item : cmd.getItems()) {
                layer.addMember(rest, ((MemberMetadataItem) item).getName());
            }
        } else if (cmd.getMetadataType() == MetadataTypes.AggFactor) {
            int dot = rest.indexOf('.');
            if (dot < 0) {
                throw new OlapServerRuntimeException("Owner '" + owner + "' names no parent member.");
            }
            String dim = rest.substring(0, dot);
            String parent = rest.substring(dot + 1);
            dimIndex(dim);
            checkMember(layer, dim, parent);
            for (MetadataItem item : cmd.getItems()) {
                AggFactorMetadataItem f = (AggFactorMetadataItem) item;
                checkMember(layer, dim, f.getMemberName());
                layer.addFactor(dim, parent, f.getMemberName(), f.getOperator());
            }
        } else {
            throw new OlapServerRuntimeException("Metadata type " + cmd.getMetadataType() + " is not supported.");
        }
    }

    // ---------------------------------------------------------------- persistent sandboxes

    public synchronized void createSandbox(String sandboxName, String... sandboxMeasures) {
        for (String m : sandboxMeasures) {
            String full = sandboxName + "$" + m;
            if (measures.contains(full)) {
                throw new OlapServerRuntimeException("Sandbox '" + sandboxName + "' already exists in cube '" + name + "'.");
            }
            measures.add(full);
        }
    }

    public synchronized void dropSandbox(String sandboxName) {
        measures.removeIf(m -> {
            boolean drop = m.startsWith(sandboxName + "$");
            if (drop) {
                base.removeMeasure(m);
            }
            return drop;
        });
    }

    // ---------------------------------------------------------------- functions

    public synchronized PropertyBag function(CubeLayer layer, FunctionCommandInfo fc) {
        PropertyBag in = fc.getParameters();
        PropertyBag out = new PropertyBag();
        switch (fc.getFunctionName()) {
            case "getCubeMeasures": {
                String prefix = in.get("prefixName") == null ? "" : in.get("prefixName");
                List<String> found = new ArrayList<>();
                measures.stream().filter(m -> m.startsWith(prefix)).forEach(found::add);
                out.set("measures", JSON.toJSONString(found));
                break;
            }
            case "getFactors": {
                String[] ref = FelExpression.reference(in.get("path"), null);
                if (ref[0] == null || !dimensions.contains(ref[0]) || !layer.hasMember(ref[0], ref[1])) {
                    out.set("result", "null");
                } else {
                    List<Map<String, String>> list = new ArrayList<>();
                    layer.getFactors(ref[0], ref[1]).forEach((child, op) -> {
                        Map<String, String> f = new LinkedHashMap<>();
                        f.put("member", child);
                        f.put("operator", op.name());
                        list.add(f);
                    });
                    out.set("result", JSON.toJSONString(list));
                }
                break;
            }
            case "queryTransactionTraceInfo":
                traceInfo(layer, in, out);
                break;
            case "queryTransactionCommandInfo": {
                List<String> commands = new ArrayList<>();
                for (Object id : JSON.parseArray(in.get("transactionIds"))) {
                    Transaction tx = transactions.get(((Number) id).longValue());
                    commands.add(tx == null ? null : tx.getCommand());
                }
                out.set("commands", JSON.toJSONString(commands));
                break;
            }
            case "getDataLockNames":
                out.set("result", JSON.toJSONString(new ArrayList<>(dataLocks.keySet())));
                break;
            case "getDataLock": {
                Map<String, List<String>> rule = dataLocks.get(in.get("lockName"));
                out.set("result", rule == null ? "null" : JSON.toJSONString(rule));
                break;
            }
            default:
                throw new OlapServerRuntimeException("Function '" + fc.getFunctionName() + "' is not supported.");
        }
        return out;
    }

    private void traceInfo(CubeLayer layer, PropertyBag in, PropertyBag out) {
        JSONObject cellKey = JSON.parseObject(in.get("cellKey"));
        String measure = in.get("measureName") == null ? DEFAULT_MEASURE : in.get("measureName");
        String deadline = in.get("deadlineTime");
        int limit = in.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(in.get("limit"));
        List<String> key = new ArrayList<>();
        boolean dynamic = false;
        for (String dim : dimensions) {
            String member = cellKey.getString(dim);
            if (member == null) {
                out.set("history", "[]");
                return;
            }
            dynamic |= !layer.getFactors(dim, member).isEmpty();
            key.add(member);
        }
        List<CubeLayer.CellLog> log = layer.getLog(measure, key);
        List<Map<String, Object>> history = new ArrayList<>();
        for (int i = log.size() - 1; i >= 0 && history.size() < limit; i--) {
            CubeLayer.CellLog l = log.get(i);
            if (deadline != null && l.time.compareTo(deadline) > 0) {
                continue;
            }
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("transactionId", l.transactionId);
            h.put("traceId", l.traceId);
            h.put("time", l.time);
            h.put("value", l.value);
            history.add(h);
        }
        out.set("history", JSON.toJSONString(history));
        out.set("currentStorage", dynamic ? "DynamicCalc" : "Stored");
    }
}
