// Stand-in for the platform's data object: property values of one entity object (or one query
// row), keyed case-insensitively. Paths: "x.y" reads through a reference or the first row of an
// entry, "x.id" also works on a plain id; "x_id" is the id of reference "x". A reference holds the
// referenced id or object; getDynamicObject turns an id into an object of the referenced entity
// whose other fields are read from the database on first use (kd.bos.orm.impl.OrmEngine).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.EntityMeta;
import kd.bos.orm.impl.OrmEngine;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** True for a reference object of which only the id is known yet. */
    private transient boolean lazy;

    public DynamicObject() {
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A reference object: the id now, the other fields read on first use. */
    public static DynamicObject lazyRef(String entity, Object id) {
        EntityMeta meta = EntityMeta.of(entity);
        DynamicObject obj = new DynamicObject(meta != null ? meta.type() : new DynamicObjectType(entity));
        obj.values.put("id", id);
        obj.lazy = meta != null;
        return obj;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The metadata of this object's entity, or null. */
    public EntityMeta entityMeta() {
        return type == null ? null : EntityMeta.of(type.getName());
    }

    /** The values held (lower-case keys), as the ORM stand-in reads and writes them. */
    public Map<String, Object> values() {
        return values;
    }

    private void loadIfLazy(String key) {
        // The first access to a key not yet held fills the object from the database; lazy is
        // cleared before the fill, so each object is filled at most once.
        if (lazy && !values.containsKey(key)) {
            lazy = false;
            OrmEngine.fill(this);
        }
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        String key = name.trim().toLowerCase();
        loadIfLazy(key);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String head = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            Object v = get(head);
            if (v == null) {
                return null;
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) v;
                return c.isEmpty() ? null : c.get(0).get(rest);
            }
            if (!(v instanceof DynamicObject) && "id".equals(rest)) {
                return v;
            }
            DynamicObject ref = v instanceof DynamicObject ? (DynamicObject) v : getDynamicObject(head);
            return ref == null ? null : ref.get(rest);
        }
        if (key.endsWith("_id")) {
            Object v = get(key.substring(0, key.length() - 3));
            return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        }
        return null;
    }

    public void set(String name, Object value) {
        String key = name.trim().toLowerCase();
        loadIfLazy(key);
        // Setting "x_id" where x is a reference (by metadata or a held object) stores the id under
        // x itself, replacing any held object.
        if (key.endsWith("_id") && !values.containsKey(key)) {
            EntityMeta meta = entityMeta();
            String base = key.substring(0, key.length() - 3);
            if ((meta != null && meta.field(base) != null && meta.field(base).isRef()) || values.get(base) instanceof DynamicObject) {
                values.put(base, value);
                return;
            }
        }
        values.put(key, value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v instanceof DynamicObjectCollection) {
            return null;
        }
        long id = toLong(v);
        if (id == 0L) {
            return null;
        }
        String key = name.trim().toLowerCase();
        String refEntity = null;
        if (key.indexOf('.') < 0) {
            EntityMeta meta = entityMeta();
            EntityMeta.Field f = meta == null ? null : meta.field(key);
            refEntity = f == null ? null : f.refEntity;
        }
        DynamicObject ref = lazyRef(refEntity, v);
        // The id is swapped for the reference object only under a key held directly, so later
        // reads return that same object.
        if (values.containsKey(key)) {
            values.put(key, ref);
        }
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String key = name.trim().toLowerCase();
        Object v = get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        EntityMeta meta = entityMeta();
        String entryEntity = meta == null ? null : meta.entryEntity(key);
        EntityMeta entryMeta = entryEntity == null ? null : EntityMeta.of(entryEntity);
        DynamicObjectCollection c = new DynamicObjectCollection(
                entryMeta != null ? entryMeta.type() : new DynamicObjectType(key), this);
        // A missing entry is created empty and stored, so even a read adds the key.
        values.put(key, c);
        return c;
    }

    static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        // Strings parse through BigDecimal, so "12.7" gives 12; a non-numeric string throws
        // NumberFormatException.
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v == null) {
            return false;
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

    public Date getDate(String name) {
        Object v = get(name);
        // Only a Date value is returned; any other type, such as a date string, gives null.
        return v instanceof Date ? (Date) v : null;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        LocaleString ls = new LocaleString();
        if (v != null) {
            ls.setLocaleValue(v.toString());
        }
        return ls;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + (lazy ? "{id=" + values.get("id") + "}" : values.toString());
    }
}
