/*
 * Closes OLAP writers and connections without letting close failures propagate; each failure is
 * logged at error level and the next step still runs.
 */
package kd.epm.eb.common.shrek.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataWriter;

/**
 * shrek 连接/写入器关闭工具, 空值跳过, 关闭异常只记录日志
 */
public final class ShrekOlapUtils {

    private static final Log log = LogFactory.getLog(ShrekOlapUtils.class);

    private ShrekOlapUtils() {
    }

    public static void close(OlapConnection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (Exception e) {
            log.error("close olap connection error", e);
        }
    }

    /**
     * 先关写入器再关连接
     */
    public static void close(OlapDataWriter writer, OlapConnection conn) {
        // A failing writer close is logged, and the connection is still closed afterwards.
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                log.error("close olap writer error", e);
            }
        }
        close(conn);
    }
}
