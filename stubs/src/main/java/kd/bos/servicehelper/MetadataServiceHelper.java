// Stand-in for the platform's metadata service: the entity type of an entity by name, as
// kd.bos.entity.EntityMetadataCache builds it from the stand-in schema.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName);
    }
}
