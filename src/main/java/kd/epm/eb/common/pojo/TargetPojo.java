/*
 * Mutable pair of an element and its list index. Both setters return this, so new
 * TargetPojo<String>().setTarget("a").setIndexInteger(2) builds one in a chain. The index stays
 * null until it is set.
 */
package kd.epm.eb.common.pojo;

/**
 * 列表中的元素及其下标.
 */
public class TargetPojo<T> {

    private T target;

    private Integer indexInteger;

    public T getTarget() {
        return target;
    }

    public TargetPojo<T> setTarget(T target) {
        this.target = target;
        return this;
    }

    public Integer getIndexInteger() {
        return indexInteger;
    }

    public TargetPojo<T> setIndexInteger(Integer indexInteger) {
        this.indexInteger = indexInteger;
        return this;
    }
}
