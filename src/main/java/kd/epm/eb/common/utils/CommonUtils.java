/*
 * Reads the default value declared for an entity field in metadata and converts it to the type of
 * a fallback value. It returns the fallback when no default is set or any step throws.
 */
package kd.epm.eb.common.utils;

import java.util.function.Supplier;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 通用工具
 */
public class CommonUtils {

    private static final Log log = LogFactory.getLog(CommonUtils.class);

    /**
     * 实体字段在元数据中的缺省值, 按 fallback 值的类型返回;
     * 未设置缺省值或读取失败时取 fallback
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMetaDataFieldDefaultValue(String entityNumber, String fieldKey, Supplier<T> fallback) {
        // The supplier runs first on every call, even when a metadata default exists, because its
        // value's runtime type picks the conversion below.
        T def = fallback.get();
        try {
            IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityNumber).getProperty(fieldKey);
            Object defValue = property instanceof DynamicProperty ? ((DynamicProperty) property).getDefValue() : null;
            String text = defValue == null ? null : defValue.toString().trim();
            if (text == null) {
                return def;
            }
            // With fallback 0, a default of " 12 " gives Integer 12. A default of "abc" throws
            // NumberFormatException, which the catch turns into a warning and the fallback.
            if (def instanceof Integer) {
                return (T) Integer.valueOf(text);
            } else if (def instanceof Long) {
                return (T) Long.valueOf(text);
            } else if (def instanceof Boolean) {
                // Only "true" in any case, or "1", give true; any other text gives false rather
                // than the fallback.
                return (T) Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
            } else if (def == null || def instanceof String) {
                return (T) text;
            }
            return def;
        } catch (Exception e) {
            log.warn("read default of " + entityNumber + "." + fieldKey + " failed: " + e.getMessage());
            return def;
        }
    }
}
