/*
 * Checks an enum value against a list of candidates by identity.
 */
package kd.epm.eb.common.utils.base;

/**
 * 枚举工具类.
 */
public class EnumUtils {

    /**
     * 是否等于其中任意一个
     */
    @SafeVarargs
    public static <E extends Enum<E>> boolean equalsAny(E e, E... candidates) {
        // A null value never matches, even when one of the candidates is null.
        if (e == null || candidates == null) {
            return false;
        }
        for (E candidate : candidates) {
            if (e == candidate) {
                return true;
            }
        }
        return false;
    }
}
