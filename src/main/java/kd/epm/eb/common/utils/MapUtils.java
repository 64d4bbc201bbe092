/*
 * Map helpers, mostly for maps from a dimension name to a set of member strings. They sort entries
 * by value, merge such maps into a target, check that one map's entries all appear in another,
 * count member combinations across the sets as a BigInteger, and build a dimension map from rows
 * whose columns follow a list of dimension names.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * MAP相关的工具类
 */
public class MapUtils {
    /**
     * 按 value 的值升序排序
     *
     * @param map
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueAsc(Map<K, V> map) {
        // A LinkedHashMap keeps the sorted order. The stream sort is stable, so entries with equal
        // values keep the source map's iteration order. Values must be non-null for the
        // comparator.
        Map<K, V> result = new LinkedHashMap<K, V>();
        Stream<Map.Entry<K, V>> st = map.entrySet().stream();
        st.sorted(Comparator.comparing(e -> e.getValue()))
                .forEach(e -> result.put(e.getKey(), e.getValue()));
        return result;
    }

    /**
     * 合并两个map里的元素
     *
     * @param srcMap
     * @param tarMap
     */
    public static void mergeMap(Map<String, Set<String>> srcMap, Map<String, Set<String>> tarMap) {
        if (srcMap == null || srcMap.isEmpty()) {
            return;
        }
        srcMap.forEach((k, v) -> {
            // Mutates tarMap: an existing set receives srcMap's members, and a missing key gets a
            // new set sized for them. tarMap must be non-null whenever srcMap has entries.
            Set<String> sets = tarMap.computeIfAbsent(k, val -> Sets.newHashSetWithExpectedSize(v.size()));
            sets.addAll(v);
        });
    }

    /**
     * src 所有元素都是 dest 的一部分
     *
     * @param srcMap
     * @param destMap
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> boolean contains(Map<K, V> srcMap, Map<K, V> destMap) {
        if (srcMap == null || srcMap.isEmpty()) {
            // An empty or null source counts as contained in anything, including a null
            // destination.
            return true;
        }
        if (destMap == null || destMap.isEmpty()) {
            return false;
        }

        for (Map.Entry<K, V> entry : srcMap.entrySet()) {
            V value = destMap.get(entry.getKey());
            //如果 value 不等于原有的任意一个，则return false
            if (value != entry.getValue() && (value == null || !value.equals(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算多个 set key笛卡儿积
     * 如：（公司,科目,部门） 2 2 3， 笛卡尔结果为12
     *
     * @param memberMap
     * @return
     */
    public static BigInteger calcDescartes(Map<String, Set<String>> memberMap) {
        BigInteger sum = BigInteger.ONE;
        Collection<Set<String>> values = memberMap.values();
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(values)) {
            // With no sets the count is 0, not 1. An empty set anywhere also makes the product 0.
            sum = BigInteger.ZERO;
        } else {
            for (Set<String> members : values) {
                // Multiplies the set sizes, for example 2 × 2 × 3 = 12. BigInteger keeps large
                // products from overflowing.
                sum = sum.multiply(BigInteger.valueOf(members.size()));
            }
        }
        return sum;
    }

    /**
     * 代表的是 一组关联数组
     *
     * @param leftRelRowList 二维数组
     * @param relDims        代表列头，需要跟 list[i] 数组值匹配
     * @return Map
     */
    public static Map<String, Set<String>> relRowToMap(List<String[]> leftRelRowList, List<String> relDims) {
        Map<String, Set<String>> relMap = Maps.newHashMapWithExpectedSize(relDims.size());
        if (leftRelRowList == null || leftRelRowList.isEmpty()) {
            // With no rows the result is empty, and the dimension keys are not created.
            return relMap;
        }
        //初始化所有维度
        for (String relDim : relDims) {
            relMap.put(relDim, new HashSet<>(10));
        }
        // 按照维度一一对应放入容器中
        for (String[] row : leftRelRowList) {
            for (int i = 0; i < row.length; i++) {
                // Column i goes into the set for relDims.get(i), so a row longer than relDims
                // throws an index error. Repeated members collapse in the set.
                relMap.get(relDims.get(i)).add(row[i]);
            }
        }
        return relMap;
    }
}
