// Stand-in machinery (no platform class): what the ORM stand-in knows of an entity, read from the
// H2 schema. Entity "e" is table "t_e"; column "fid" is field "id", column "fx" is field "x".
// A column whose comment is "ref:<entity>" is a reference to that entity (it holds the id).
// A table "t_e_x" whose comment is "entry" is the entry (or multi-select) field "x" of "e":
// its column "fentryid" is the row id, "fid" the owner's id, "fseq" (optional) the row order.
package kd.bos.orm.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DBStore;

public final class EntityMeta {

    private static final Map<String, EntityMeta> CACHE = new ConcurrentHashMap<>();

    /** One field: its column, SQL type and, for a reference, the referenced entity. */
    public static final class Field {
        public final String name;
        public final String column;
        public final String dataType;
        public final String refEntity;
        /** The column's default as text (quotes of a string literal taken off), null when it has none. */
        public String defaultValue;

        Field(String name, String column, String dataType, String refEntity) {
            this.name = name;
            this.column = column;
            this.dataType = dataType;
            this.refEntity = refEntity;
        }

        public boolean isRef() {
            return refEntity != null;
        }

        public boolean isText() {
            return dataType != null && dataType.startsWith("CHARACTER");
        }

        public boolean isBoolean() {
            return "BOOLEAN".equals(dataType);
        }
    }

    public final String entity;
    public final String table;
    public final boolean entry;
    /** Column holding the row id: fid, or fentryid in an entry table. */
    public final String pkColumn;
    public final Map<String, Field> fields = new LinkedHashMap<>();
    public final Map<String, String> entries = new LinkedHashMap<>();
    private DynamicObjectType type;

    private EntityMeta(String entity, boolean entry) {
        this.entity = entity;
        this.table = "t_" + entity;
        this.entry = entry;
        this.pkColumn = entry ? "fentryid" : "fid";
    }

    /** The entity's metadata, or null when the schema has no table for it. */
    public static EntityMeta of(String entity) {
        if (entity == null || entity.isEmpty()) {
            return null;
        }
        String key = entity.trim().toLowerCase();
        EntityMeta meta = CACHE.get(key);
        if (meta == null) {
            meta = read(key);
            if (meta != null) {
                CACHE.put(key, meta);
            }
        }
        return meta;
    }

    public static EntityMeta require(String entity) {
        EntityMeta meta = of(entity);
        if (meta == null) {
            throw new IllegalArgumentException("no table t_" + entity + " in the schema for entity " + entity);
        }
        return meta;
    }

    private static EntityMeta read(String entity) {
        String table = ("t_" + entity).toUpperCase();
        List<Map<String, Object>> tables = DBStore.queryRows(
                "select table_name, remarks from information_schema.tables where table_schema = 'PUBLIC' and (table_name = ? or table_name like ?)",
                new Object[]{table, table + "%"});
        boolean found = false;
        boolean entry = false;
        Map<String, String> entryTables = new LinkedHashMap<>();
        for (Map<String, Object> t : tables) {
            String name = (String) t.get("table_name");
            String remarks = (String) t.get("remarks");
            if (name.equals(table)) {
                found = true;
                entry = "entry".equalsIgnoreCase(remarks == null ? null : remarks.trim());
            } else if (name.startsWith(table + "_") && remarks != null && "entry".equalsIgnoreCase(remarks.trim())) {
                String entryName = name.substring(table.length() + 1).toLowerCase();
                boolean nearerOwner = tables.stream().map(o -> (String) o.get("table_name"))
                        .anyMatch(o -> o.length() > table.length() + 1 && o.startsWith(table + "_") && name.startsWith(o + "_"));
                if (!nearerOwner) {
                    entryTables.put(entryName, entity + "_" + entryName);
                }
            }
        }
        if (!found) {
            return null;
        }
        EntityMeta meta = new EntityMeta(entity, entry);
        meta.entries.putAll(entryTables);
        List<Map<String, Object>> cols = DBStore.queryRows(
                "select column_name, data_type, remarks, column_default from information_schema.columns where table_schema = 'PUBLIC' and table_name = ? order by ordinal_position",
                new Object[]{table});
        for (Map<String, Object> c : cols) {
            String column = ((String) c.get("column_name")).toLowerCase();
            String remarks = (String) c.get("remarks");
            String ref = remarks != null && remarks.trim().startsWith("ref:") ? remarks.trim().substring(4).trim().toLowerCase() : null;
            String name;
            if (column.equals(meta.pkColumn)) {
                name = "id";
            } else if (entry && column.equals("fid")) {
                continue;
            } else if (column.startsWith("f") && column.length() > 1) {
                name = column.substring(1);
            } else {
                name = column;
            }
            Field field = new Field(name, column, (String) c.get("data_type"), ref);
            String def = (String) c.get("column_default");
            field.defaultValue = def != null && def.length() >= 2 && def.startsWith("'") && def.endsWith("'")
                    ? def.substring(1, def.length() - 1) : def;
            meta.fields.put(name, field);
        }
        return meta;
    }

    /** The field of a name; "x_id" gives reference field "x". Null when unknown. */
    public Field field(String name) {
        String key = name.trim().toLowerCase();
        Field f = fields.get(key);
        if (f == null && key.endsWith("_id")) {
            Field base = fields.get(key.substring(0, key.length() - 3));
            if (base != null && base.isRef()) {
                return base;
            }
        }
        return f;
    }

    /** The entity name of entry "x", or null when "x" is no entry of this entity. */
    public String entryEntity(String name) {
        return entries.get(name.trim().toLowerCase());
    }

    /** The type of this entity's objects: one property per field and per entry. */
    public synchronized DynamicObjectType type() {
        if (type == null) {
            DynamicObjectType t = new DynamicObjectType(entity);
            t.setAlias(table);
            for (Field f : fields.values()) {
                DynamicProperty p = new DynamicProperty(f.name);
                p.setAlias(f.column);
                t.addProperty(p);
            }
            for (String e : entries.keySet()) {
                t.addProperty(new DynamicProperty(e));
            }
            type = t;
        }
        return type;
    }
}
