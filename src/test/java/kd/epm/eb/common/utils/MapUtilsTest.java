/*
 * Tests map helpers for dimension members: ordering a map by value, collecting the distinct
 * members of each dimension from relation rows, merging into a target, counting member
 * combinations, and testing whether one map is part of another.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MapUtilsTest {

    /** Member maps merged, compared, counted and built from relation rows. */
    @Test
    void dimensionMemberMapArithmetic() {
        Map<String, Integer> seq = new HashMap<>();
        seq.put("c", 3);
        seq.put("a", 1);
        seq.put("b", 2);
        // Keys come back in value order 1, 2, 3, although the HashMap was filled as c, a, b.
        assertEquals(Arrays.asList("a", "b", "c"), List.copyOf(MapUtils.sortByValueAsc(seq).keySet()));

        List<String[]> rows = Arrays.asList(new String[]{"E1", "A1"}, new String[]{"E2", "A1"}, new String[]{"E2", "A2"});
        // Each row holds one member per dimension in the order of the name list, so column 0 feeds
        // Entity and column 1 Account; repeats collapse in the sets.
        Map<String, Set<String>> rel = MapUtils.relRowToMap(rows, Arrays.asList("Entity", "Account"));
        assertEquals(Set.of("E1", "E2"), rel.get("Entity"));
        assertEquals(Set.of("A1", "A2"), rel.get("Account"));

        Map<String, Set<String>> target = new HashMap<>();
        target.put("Entity", new HashSet<>(Set.of("E3")));
        // Merging adds to the target's existing set, so E3 stays beside E1 and E2.
        MapUtils.mergeMap(rel, target);
        assertEquals(Set.of("E1", "E2", "E3"), target.get("Entity"));
        // The count is the product of the set sizes, 3 entities times 2 accounts is 6, and an
        // empty map counts 0, not 1.
        assertEquals(BigInteger.valueOf(6), MapUtils.calcDescartes(target));
        assertEquals(BigInteger.ZERO, MapUtils.calcDescartes(new HashMap<>()));

        Map<String, Integer> part = new HashMap<>();
        part.put("a", 1);
        // Each key of part must map to the same value in seq, so b=5 against b=2 fails.
        assertTrue(MapUtils.contains(part, seq));
        part.put("b", 5);
        assertFalse(MapUtils.contains(part, seq));
    }
}
