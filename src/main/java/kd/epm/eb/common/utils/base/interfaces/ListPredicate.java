/*
 * Predicate over a list element that also receives its index.
 */
package kd.epm.eb.common.utils.base.interfaces;

/**
 * 带下标的列表元素判断.
 */
@FunctionalInterface
public interface ListPredicate<T> {

    boolean test(int index, T t);
}
