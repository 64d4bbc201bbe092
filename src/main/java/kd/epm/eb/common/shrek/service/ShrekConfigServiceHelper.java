/*
 * Creates a new default ShrekConfig on every call, so callers never share one instance.
 */
package kd.epm.eb.common.shrek.service;

import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;

/**
 * shrek 配置
 */
public final class ShrekConfigServiceHelper {

    private ShrekConfigServiceHelper() {
    }

    public static ShrekConfig getDefaultConfig(Model model) {
        return new ShrekConfig();
    }
}
