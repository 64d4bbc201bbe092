/*
 * Collects timed log steps in one growing string, measured from the moment the instance is
 * created.
 */
package kd.epm.eb.common.utils;

/**
 * 分段耗时日志: 每条信息带上距创建时刻的毫秒数, toString 输出前缀和全部信息
 */
public class LogStats {

    private final String prefix;

    private final long begin = System.currentTimeMillis();

    private long lastAdd = begin;

    private final StringBuilder infos = new StringBuilder();

    public LogStats(String prefix) {
        this.prefix = prefix;
    }

    public void addInfo(String info) {
        // Leaves lastAdd untouched, so the next add reports a delta that also spans this entry.
        infos.append('[').append(System.currentTimeMillis() - begin).append("ms]").append(info).append(' ');
    }

    /**
     * 记录一步的结束: 信息带上距上一次 add（或创建时刻）的毫秒数
     */
    public void add(String info) {
        long now = System.currentTimeMillis();
        // Example: created at 0, add("load") at 120 gives "[120ms]load(+120ms) ", then add("save")
        // at 200 gives "[200ms]save(+80ms) ".
        infos.append('[').append(now - begin).append("ms]").append(info).append("(+").append(now - lastAdd).append("ms) ");
        lastAdd = now;
    }

    @Override
    public String toString() {
        return prefix + infos;
    }
}
