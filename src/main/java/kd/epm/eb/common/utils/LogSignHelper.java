/*
 * Reads a comma-separated configuration value for a group and turns it into the set of switched-on
 * log signs.
 */
package kd.epm.eb.common.utils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.util.ConfigurationUtil;

/**
 * 日志开关：按分组编码（通常是类名）读取已打开的日志标识.
 * <p>
 * 开关保存在配置项 {@value #CONFIG_KEY_PREFIX}&lt;分组编码&gt; 中，值为逗号分隔的标识；
 * 未配置时返回空集合（日志关闭）.
 */
public class LogSignHelper {

    public static final String CONFIG_KEY_PREFIX = "epm.log.sign.";

    public static Set<String> getLogSignByGropNum(String groupNumber) {
        if (StringUtils.isEmpty(groupNumber)) {
            return Collections.emptySet();
        }
        String value = ConfigurationUtil.getString(CONFIG_KEY_PREFIX + groupNumber);
        if (StringUtils.isBlank(value)) {
            return Collections.emptySet();
        }
        // LinkedHashSet keeps the configured order and drops repeats, so "a, b,,a" yields [a, b];
        // the empty sets returned above are immutable, so callers must not add to them.
        Set<String> signs = new LinkedHashSet<>();
        for (String sign : value.split(",")) {
            if (StringUtils.isNotBlank(sign)) {
                signs.add(sign.trim());
            }
        }
        return signs;
    }
}
