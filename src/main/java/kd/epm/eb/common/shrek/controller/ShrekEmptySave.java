package kd.epm.eb.common.shrek.controller;

/**
 * 不写入多维库的保存器: 所有操作为空, 子类实现实际写入
 */
public class ShrekEmptySave implements AutoCloseable {

    /**
     * @param metas 各维成员
     * @param value 值
     */
    public void add(String[] metas, Object value) {
    }

    /**
     * @param metaValue 第0位为值, 其后为各维成员
     */
    public void addValues(Object[] metaValue) {
    }

    @Override
    public void close() {
    }
}
