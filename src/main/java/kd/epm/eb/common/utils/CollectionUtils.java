/*
 * Static null-tolerant helpers for collections and maps: emptiness checks, building an ordered set
 * or an element-to-index map, and an overlap test.
 */
package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集合工具类.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * 数组转为有序集合（去重，保持顺序）
     */
    @SafeVarargs
    public static <T> Set<T> asSet(T... items) {
        // A LinkedHashSet keeps first-seen order and drops repeats, so asSet("a","b","a") gives
        // [a, b]. A null array gives an empty set.
        Set<T> set = new LinkedHashSet<>();
        if (items != null) {
            for (T item : items) {
                set.add(item);
            }
        }
        return set;
    }

    /**
     * 列表转为 元素 -> 下标 的映射（重复元素取最后的下标）
     */
    public static <T> Map<T, Integer> asMap(List<T> list) {
        Map<T, Integer> map = new HashMap<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // A later put overwrites an earlier one, so [x, y, x] gives {x=2, y=1}.
                map.put(list.get(i), i);
            }
        }
        return map;
    }

    public static boolean containsAny(Collection<?> coll1, Collection<?> coll2) {
        // If either side is null or empty, the result is false before any lookup. Otherwise each
        // element of coll2 is looked up in coll1, so the cost follows coll1's contains.
        if (isEmpty(coll1) || isEmpty(coll2)) {
            return false;
        }
        for (Object item : coll2) {
            if (coll1.contains(item)) {
                return true;
            }
        }
        return false;
    }
}
