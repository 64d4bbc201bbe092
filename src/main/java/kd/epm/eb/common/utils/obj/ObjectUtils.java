package kd.epm.eb.common.utils.obj;

import java.util.Objects;

/**
 * 对象工具
 */
public class ObjectUtils {

    /**
     * 空安全的相等判断, 两者皆为 null 时相等
     */
    public static boolean equals(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
}
