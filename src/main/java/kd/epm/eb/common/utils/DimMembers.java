/*
 * Collects member numbers per dimension and walks their Cartesian product like an odometer.
 * position holds one index per dimension; next reads the current combination, then advances the
 * last index and carries leftwards. The member lists are built lazily on the first hasNext and
 * rebuilt after any addMembers, which restarts the walk from the first combination.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 维度成员笛卡尔积迭代: 每次 next 返回新数组, 按 getDimensions 顺序每维一个成员
 */
public class DimMembers {

    private final Map<String, Set<String>> dimMembers = new LinkedHashMap<>(16);

    private List<List<String>> members;

    private int[] position;

    private boolean end;

    /**
     * 同一维度多次添加时合并去重
     */
    public void addMembers(String dimNumber, List<String> memberNumbers) {
        dimMembers.computeIfAbsent(dimNumber, k -> new LinkedHashSet<>()).addAll(memberNumbers);
        members = null;
    }

    public List<String> getDimensions() {
        return new ArrayList<>(dimMembers.keySet());
    }

    private void init() {
        members = new ArrayList<>(dimMembers.size());
        dimMembers.values().forEach(set -> members.add(new ArrayList<>(set)));
        position = new int[members.size()];
        // No dimensions, or any dimension with no members, means an empty product, so hasNext is
        // false at once.
        end = members.isEmpty() || members.stream().anyMatch(List::isEmpty);
    }

    public boolean hasNext() {
        if (members == null) {
            init();
        }
        return !end;
    }

    public String[] next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        String[] result = new String[members.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = members.get(i).get(position[i]);
        }
        // 末位先进位
        int i = position.length - 1;
        while (i >= 0) {
            // Take A{a1,a2} and B{b1,b2,b3}. After [a1,b3], B wraps to 0 and A moves to 1, giving
            // [a2,b1]. After [a2,b3], both wrap, i drops below 0 and end is set, for six results
            // in all.
            position[i]++;
            if (position[i] < members.get(i).size()) {
                break;
            }
            position[i] = 0;
            i--;
        }
        end = i < 0;
        return result;
    }
}
