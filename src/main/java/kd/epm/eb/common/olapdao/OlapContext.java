/*
 * Holds one map per thread for save state. Removing it stops a reused thread from seeing an
 * earlier save's map.
 */
package kd.epm.eb.common.olapdao;

import java.util.Map;

/**
 * 当前线程的多维库保存上下文, 保存结束时清理
 */
public final class OlapContext {

    private static final ThreadLocal<Map<String, Object>> SAVE_DATA_CONTEXT = new ThreadLocal<>();

    private OlapContext() {
    }

    public static void clearSaveDataContext() {
        SAVE_DATA_CONTEXT.remove();
    }
}
