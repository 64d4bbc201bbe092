// Stand-in machinery (no platform class): the ORM stand-in on the embedded H2 database. Turns
// entity names, field paths and QFilters into SQL (values always as parameters), reads flat rows
// and whole objects (with references and entries), and saves and deletes objects.
// Paths: "f" is column ff of t_e; "ref.x" joins the referenced entity's table; "ref.id" and "ref_id"
// are the reference column itself; "entry.x" joins the entry table t_e_entry (one row per entry).
package kd.bos.orm.impl;

import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DBStore;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

public final class OrmEngine {

    private OrmEngine() {
    }

    /** One SELECT under construction: the root table "a" and the joins that paths need. */
    static final class Sql {
        final EntityMeta root;
        final Map<String, String> joinAlias = new LinkedHashMap<>();
        final StringBuilder joins = new StringBuilder();
        final List<Object> params = new ArrayList<>();
        boolean entryJoined;

        Sql(EntityMeta root) {
            this.root = root;
        }

        /** The column expression of a path, joining what it passes through. */
        Col resolve(String path) {
            String[] parts = path.trim().toLowerCase().split("\\.");
            EntityMeta cur = root;
            String alias = "a";
            String prefix = "";
            for (int i = 0; i < parts.length; i++) {
                String name = parts[i];
                boolean last = i == parts.length - 1;
                String entryEntity = cur.entryEntity(name);
                if (entryEntity != null && !last) {
                    EntityMeta em = EntityMeta.require(entryEntity);
                    alias = join(prefix + name, em.table, "fid", alias + "." + cur.pkColumn);
                    entryJoined = true;
                    cur = em;
                    prefix += name + ".";
                    continue;
                }
                EntityMeta.Field f = cur.field(name);
                if (f == null) {
                    throw new IllegalArgumentException("unknown field '" + name + "' of entity " + cur.entity + " in path '" + path + "'");
                }
                if (last) {
                    return new Col(alias + "." + f.column, f);
                }
                if (!f.isRef()) {
                    throw new IllegalArgumentException("field '" + name + "' of entity " + cur.entity + " is no reference, in path '" + path + "'");
                }
                if (i + 1 == parts.length - 1 && "id".equals(parts[i + 1])) {
                    return new Col(alias + "." + f.column, f);
                }
                EntityMeta rm = EntityMeta.require(f.refEntity);
                alias = join(prefix + name, rm.table, "fid", alias + "." + f.column);
                cur = rm;
                prefix += name + ".";
            }
            throw new IllegalArgumentException("bad path '" + path + "'");
        }

        private String join(String key, String table, String column, String on) {
            String a = joinAlias.get(key);
            if (a == null) {
                a = "j" + joinAlias.size();
                joinAlias.put(key, a);
                joins.append(" left join ").append(table).append(' ').append(a)
                        .append(" on ").append(a).append('.').append(column).append(" = ").append(on);
            }
            return a;
        }

        String where(QFilter[] filters) {
            StringBuilder sb = new StringBuilder();
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f == null) {
                        continue;
                    }
                    sb.append(sb.length() == 0 ? " where " : " and ").append(cond(f));
                }
            }
            return sb.toString();
        }

        String cond(QFilter f) {
            String s = own(f);
            for (QFilter.QFilterNest nest : f.getNests(true)) {
                s = "(" + s + " " + ("OR".equalsIgnoreCase(nest.getOp()) ? "or" : "and") + " " + cond(nest.getFilter()) + ")";
            }
            return s;
        }

        private String own(QFilter f) {
            String cp = f.getCP() == null ? "=" : f.getCP().trim().toLowerCase().replaceAll("\\s+", " ");
            if ("1".equals(f.getProperty()) || "0".equals(f.getProperty())) {
                params.add(value(f.getValue(), null));
                return "? " + sqlOp(cp) + " " + f.getProperty();
            }
            Col col = resolve(f.getProperty());
            Object v = f.getValue();
            if (v instanceof MultiBaseDataFilterValue) {
                v = ((MultiBaseDataFilterValue) v).getValue();
            }
            switch (cp) {
                case "is null":
                    return col.expr + " is null";
                case "is not null":
                    return col.expr + " is not null";
                case "in":
                case "not in": {
                    List<Object> list = toList(v);
                    if (list.isEmpty()) {
                        return "in".equals(cp) ? "1 = 0" : "1 = 1";
                    }
                    StringBuilder sb = new StringBuilder(col.expr).append(' ').append(cp).append(" (");
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(i == 0 ? "?" : ",?");
                        params.add(value(list.get(i), col.field));
                    }
                    return sb.append(')').toString();
                }
                default:
                    if (v == null || v instanceof QEmptyValue) {
                        return ("=".equals(cp) ? col.expr + " is null" : col.expr + " is not null");
                    }
                    if (v instanceof Collection || v.getClass().isArray()) {
                        return own(new QFilter(f.getProperty(), "=".equals(cp) ? "in" : "not in", v));
                    }
                    params.add(value(v, col.field));
                    return col.expr + " " + sqlOp(cp) + " ?";
            }
        }

        private static String sqlOp(String cp) {
            switch (cp) {
                case "==":
                    return "=";
                case "!=":
                    return "<>";
                case "=":
                case "<>":
                case ">":
                case "<":
                case ">=":
                case "<=":
                case "like":
                case "not like":
                    return cp;
                default:
                    throw new IllegalArgumentException("unsupported filter operator '" + cp + "'");
            }
        }
    }

    static final class Col {
        final String expr;
        final EntityMeta.Field field;

        Col(String expr, EntityMeta.Field field) {
            this.expr = expr;
            this.field = field;
        }
    }

    static List<Object> toList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else if (v != null) {
            list.add(v);
        }
        return list;
    }

    /** A value as stored in a column of the field's type. */
    static Object value(Object v, EntityMeta.Field field) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            v = v.toString();
        }
        if (v instanceof Enum) {
            v = ((Enum<?>) v).name();
        }
        if (field != null && field.isText() && v != null && !(v instanceof String)) {
            v = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString();
        }
        if (field != null && field.isBoolean() && v instanceof String) {
            v = "1".equals(v) || "true".equalsIgnoreCase((String) v);
        }
        return DBStore.toJdbc(v);
    }

    /** Splits "a, b.c as d" into select items: key (as the row shows it) and path. */
    static List<String[]> selectItems(String selectFields) {
        List<String[]> items = new ArrayList<>();
        if (selectFields == null) {
            return items;
        }
        for (String raw : selectFields.split(",")) {
            String s = raw.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] pa = s.split("(?i)\\s+as\\s+");
            String path = pa[0].trim();
            String key = (pa.length > 1 ? pa[1] : pa[0]).trim().toLowerCase();
            items.add(new String[]{key, path});
        }
        return items;
    }

    private static String orderBy(Sql sql, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" order by ");
        boolean first = true;
        for (String raw : orderBy.split(",")) {
            String[] p = raw.trim().split("\\s+");
            if (p[0].isEmpty()) {
                continue;
            }
            sb.append(first ? "" : ", ").append(sql.resolve(p[0]).expr);
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) {
                sb.append(" desc");
            }
            first = false;
        }
        return sb.toString();
    }

    private static String limit(int top, int offset) {
        String s = top >= 0 ? " limit " + top : "";
        return offset > 0 ? (top >= 0 ? s : " limit 2147483647") + " offset " + offset : s;
    }

    /** Flat rows keyed by the select items ("id", "viewgroup", "org.number", ...). */
    public static List<Map<String, Object>> query(String entity, String selectFields, QFilter[] filters,
                                                  String orderBy, int top, int offset) {
        EntityMeta meta = EntityMeta.require(entity);
        Sql sql = new Sql(meta);
        List<String[]> items = selectItems(selectFields);
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            select.append(i == 0 ? "" : ", ").append(sql.resolve(items.get(i)[1]).expr).append(" c").append(i);
        }
        if (items.isEmpty()) {
            select.append("a.").append(meta.pkColumn).append(" c0");
            items.add(new String[]{"id", "id"});
        }
        String where = sql.where(filters);
        String order = orderBy(sql, orderBy);
        String text = "select " + select + " from " + meta.table + " a" + sql.joins + where + order + limit(top, offset);
        List<Map<String, Object>> rows = DBStore.queryRows(text, sql.params.toArray());
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) {
                r.put(items.get(i)[0], row.get("c" + i));
            }
            result.add(r);
        }
        return result;
    }

    /** Ids of the objects that match, in order, each once. */
    public static List<Object> queryIds(String entity, QFilter[] filters, String orderBy, int top) {
        EntityMeta meta = EntityMeta.require(entity);
        Sql sql = new Sql(meta);
        String where = sql.where(filters);
        String order = orderBy(sql, orderBy);
        String text = "select a." + meta.pkColumn + " c0" + (order.isEmpty() ? "" : order.replace(" order by ", ", ").replaceAll(" desc", ""))
                + " from " + meta.table + " a" + sql.joins + where + order;
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : DBStore.queryRows(text, sql.params.toArray())) {
            Object id = row.get("c0");
            if (!ids.contains(id)) {
                ids.add(id);
                if (top >= 0 && ids.size() >= top) {
                    break;
                }
            }
        }
        return ids;
    }

    /** Whole objects (all fields, references as ids, entries as rows) that match. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        return loadByIds(entity, queryIds(entity, filters, orderBy, top));
    }

    /** Whole objects by id, in the order of the ids given; unknown ids are left out. */
    public static List<DynamicObject> loadByIds(String entity, Collection<?> ids) {
        EntityMeta meta = EntityMeta.require(entity);
        Map<Long, DynamicObject> byId = new LinkedHashMap<>();
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> idList = new ArrayList<>(ids);
        for (Map<String, Object> row : selectIn(meta.table, meta.pkColumn, idList, "")) {
            DynamicObject obj = new DynamicObject(meta.type());
            put(meta, obj, row);
            byId.put(((Number) row.get(meta.pkColumn)).longValue(), obj);
        }
        for (Map.Entry<String, String> e : meta.entries.entrySet()) {
            EntityMeta em = EntityMeta.require(e.getValue());
            for (DynamicObject obj : byId.values()) {
                obj.getDynamicObjectCollection(e.getKey());
            }
            String order = em.fields.containsKey("seq") ? " order by fseq, fentryid" : " order by fentryid";
            for (Map<String, Object> row : selectIn(em.table, "fid", new ArrayList<>(byId.keySet()), order)) {
                DynamicObject owner = byId.get(((Number) row.get("fid")).longValue());
                DynamicObject item = owner.getDynamicObjectCollection(e.getKey()).addNew();
                put(em, item, row);
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : idList) {
            DynamicObject obj = byId.get(DynamicObjectLong.of(id));
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    private static List<Map<String, Object>> selectIn(String table, String column, List<Object> ids, String order) {
        StringBuilder sb = new StringBuilder("select * from ").append(table).append(" where ").append(column).append(" in (");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        sb.append(')').append(order);
        Object[] params = ids.stream().map(DynamicObjectLong::of).toArray();
        return DBStore.queryRows(sb.toString(), params);
    }

    private static void put(EntityMeta meta, DynamicObject obj, Map<String, Object> row) {
        for (EntityMeta.Field f : meta.fields.values()) {
            obj.values().put(f.name, row.get(f.column));
        }
    }

    /** Reads the row of a reference object (its id is known) into it. */
    public static void fill(DynamicObject obj) {
        EntityMeta meta = obj.entityMeta();
        if (meta == null || obj.getPkValue() == null) {
            return;
        }
        List<DynamicObject> found = loadByIds(meta.entity, List.of(obj.getPkValue()));
        if (!found.isEmpty()) {
            for (Map.Entry<String, Object> e : found.get(0).values().entrySet()) {
                obj.values().putIfAbsent(e.getKey(), e.getValue());
            }
        }
    }

    /** Inserts or updates each object (a new id when it has none), with its entries. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            if (obj == null) {
                continue;
            }
            EntityMeta meta = obj.entityMeta();
            if (meta == null) {
                throw new IllegalArgumentException("no table in the schema for the entity of " + obj);
            }
            saveRow(meta, obj, null);
            for (Map.Entry<String, String> e : meta.entries.entrySet()) {
                Object v = obj.values().get(e.getKey());
                if (!(v instanceof DynamicObjectCollection)) {
                    continue;
                }
                EntityMeta em = EntityMeta.require(e.getValue());
                Object ownerId = obj.getPkValue();
                DBStore.update("delete from " + em.table + " where fid = ?", new Object[]{ownerId});
                int seq = 1;
                for (DynamicObject item : (DynamicObjectCollection) v) {
                    if (em.fields.containsKey("seq")) {
                        item.values().put("seq", seq++);
                    }
                    saveRow(em, item, ownerId);
                }
            }
        }
    }

    private static void saveRow(EntityMeta meta, DynamicObject obj, Object ownerId) {
        long id = DynamicObjectLong.of(obj.getPkValue());
        boolean exists = false;
        if (id == 0L) {
            id = DBStore.nextId();
            obj.values().put("id", id);
        } else if (ownerId == null) {
            exists = !DBStore.queryRows("select 1 from " + meta.table + " where " + meta.pkColumn + " = ?", new Object[]{id}).isEmpty();
        }
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (EntityMeta.Field f : meta.fields.values()) {
            if (!obj.values().containsKey(f.name) || f.name.equals("id")) {
                continue;
            }
            cols.add(f.column);
            vals.add(value(obj.values().get(f.name), f));
        }
        StringBuilder sb = new StringBuilder();
        if (exists) {
            if (cols.isEmpty()) {
                return;
            }
            sb.append("update ").append(meta.table).append(" set ");
            for (int i = 0; i < cols.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(cols.get(i)).append(" = ?");
            }
            sb.append(" where ").append(meta.pkColumn).append(" = ?");
            vals.add(id);
        } else {
            cols.add(0, meta.pkColumn);
            vals.add(0, id);
            if (ownerId != null) {
                cols.add("fid");
                vals.add(ownerId);
            }
            sb.append("insert into ").append(meta.table).append(" (").append(String.join(", ", cols)).append(") values (");
            for (int i = 0; i < cols.size(); i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            sb.append(')');
        }
        DBStore.run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sb.toString())) {
                DBStore.bind(ps, vals.toArray());
                return ps.executeUpdate();
            }
        });
    }

    /** Deletes the matching objects and their entry rows; returns how many objects. */
    public static int delete(String entity, QFilter[] filters) {
        EntityMeta meta = EntityMeta.require(entity);
        List<Object> ids = queryIds(entity, filters, null, -1);
        return deleteByIds(meta, ids);
    }

    public static int deleteByIds(EntityMeta meta, List<Object> ids) {
        if (ids.isEmpty()) {
            return 0;
        }
        StringBuilder in = new StringBuilder(" in (");
        for (int i = 0; i < ids.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        in.append(')');
        Object[] params = ids.stream().map(DynamicObjectLong::of).toArray();
        for (String entryEntity : meta.entries.values()) {
            DBStore.update("delete from " + EntityMeta.require(entryEntity).table + " where fid" + in, params);
        }
        return DBStore.update("delete from " + meta.table + " where " + meta.pkColumn + in, params);
    }

    /** Ids as longs (numbers, numeric text, objects by their id). */
    static final class DynamicObjectLong {
        static long of(Object v) {
            if (v == null) {
                return 0L;
            }
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof DynamicObject) {
                return of(((DynamicObject) v).getPkValue());
            }
            String s = v.toString().trim();
            return s.isEmpty() ? 0L : Long.parseLong(s);
        }
    }
}
