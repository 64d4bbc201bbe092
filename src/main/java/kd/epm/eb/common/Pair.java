/*
 * A mutable pair of two values of any types; the static of method builds one without spelling out
 * the type arguments.
 */
package kd.epm.eb.common;

/**
 * 二元组, 两个值以公有字段 p1/p2 直接读写
 */
public class Pair<A, B> {

    public A p1;

    public B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public static <A, B> Pair<A, B> of(A p1, B p2) {
        return new Pair<>(p1, p2);
    }
}
