package kd.epm.eb.common.utils;

import java.util.function.Supplier;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 通用工具
 */
public class CommonUtils {

    private static final Log log = LogFactory.getLog(CommonUtils.class);

    /**
     * 实体字段在元数据中的缺省值(实体 e 的字段 f 即表 t_e 的列 ff 的缺省值), 按 fallback 值的类型返回;
     * 未设置缺省值或读取失败时取 fallback
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMetaDataFieldDefaultValue(String entityNumber, String fieldKey, Supplier<T> fallback) {
        T def = fallback.get();
        try {
            String text = DB.query(DBRoute.base,
                    "SELECT COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_NAME) = ? AND UPPER(COLUMN_NAME) = ?",
                    new Object[]{("t_" + entityNumber).toUpperCase(), ("f" + fieldKey).toUpperCase()},
                    rs -> rs.next() ? rs.getString(1) : null);
            if (text == null) {
                return def;
            }
            text = text.trim();
            if (text.startsWith("'") && text.endsWith("'") && text.length() >= 2) {
                text = text.substring(1, text.length() - 1);
            }
            if (def instanceof Integer) {
                return (T) Integer.valueOf(text);
            } else if (def instanceof Long) {
                return (T) Long.valueOf(text);
            } else if (def instanceof Boolean) {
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
