package kd.epm.eb.common.olapdao;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的多维库保存上下文, 保存结束时清理
 */
public final class OlapContext {

    private static final ThreadLocal<Map<String, Object>> SAVE_DATA_CONTEXT = new ThreadLocal<>();

    private OlapContext() {
    }

    public static Map<String, Object> getSaveDataContext() {
        Map<String, Object> context = SAVE_DATA_CONTEXT.get();
        if (context == null) {
            context = new HashMap<>(8);
            SAVE_DATA_CONTEXT.set(context);
        }
        return context;
    }

    public static void clearSaveDataContext() {
        SAVE_DATA_CONTEXT.remove();
    }
}
