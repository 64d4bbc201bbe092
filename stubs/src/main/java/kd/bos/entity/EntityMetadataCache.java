// Stand-in for the platform's entity metadata cache: the entity type of an entity by name, built
// once from the stand-in schema (kd.bos.orm.impl.EntityMeta: table t_<entity>). Each column gives a
// typed property (a reference column a base-data property with its "x_id" holder), each entry
// table an entry property whose item type holds the entry's columns.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.impl.EntityMeta;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** The entity's type; IllegalArgumentException when the schema has no table for it. */
    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName.trim().toLowerCase(), name -> {
            EntityMeta meta = EntityMeta.require(name);
            MainEntityType type = new MainEntityType(name);
            fill(type, meta);
            return type;
        });
    }

    private static void fill(DynamicObjectType type, EntityMeta meta) {
        type.setAlias(meta.table);
        for (EntityMeta.Field f : meta.fields.values()) {
            DynamicProperty p;
            if (f.isRef()) {
                BasedataProp ref = new BasedataProp(f.name, f.refEntity);
                LongProp idProp = new LongProp(f.name + "_id");
                ref.setRefIdProp(idProp);
                ref.setRefIdPropName(idProp.getName());
                p = ref;
            } else {
                p = typedProp(f);
            }
            p.setAlias(f.column);
            p.setDefValue(f.defaultValue);
            type.addProperty(p);
        }
        for (Map.Entry<String, String> e : meta.entries.entrySet()) {
            EntityMeta entryMeta = EntityMeta.require(e.getValue());
            DynamicObjectType itemType = new DynamicObjectType(e.getValue());
            fill(itemType, entryMeta);
            type.addProperty(new EntryProp(e.getKey(), itemType));
        }
    }

    private static FieldProp typedProp(EntityMeta.Field f) {
        String dataType = f.dataType == null ? "" : f.dataType;
        if (f.isText()) {
            return new TextProp(f.name);
        } else if (f.isBoolean()) {
            return new BooleanProp(f.name);
        } else if (dataType.equals("BIGINT")) {
            return new LongProp(f.name);
        } else if (dataType.startsWith("TIMESTAMP") || dataType.equals("DATE")) {
            return new DateProp(f.name);
        }
        return new FieldProp(f.name);
    }
}
