/*
 * Covers the functional helpers: running or getting with error callbacks, finding items by
 * predicate or index, splitting a list by a predicate, a stateful distinct filter for streams and
 * a grouping collector that keeps keys in first-seen order. Most checks use one four-element list,
 * a, bb, cc, d, so the indexes and lengths can be traced by hand.
 */
package kd.epm.eb.common.utils.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class LambdaUtilsTest {

    /** run/get with error handling, searches by value and index, split, distinct, ordered grouping. */
    @SuppressWarnings("deprecation")
    @Test
    void functionalHelpers() {
        List<Throwable> seen = new ArrayList<>();
        // Both callbacks run for one failure: the first gets the exception and the second adds
        // null, giving two entries.
        LambdaUtils.run(() -> { throw new IllegalStateException("x"); }, seen::add, t -> seen.add(null));
        assertEquals(2, seen.size());
        assertTrue(seen.get(0) instanceof IllegalStateException);
        // With no handler the exception passes out unchanged.
        assertThrows(IllegalStateException.class, () -> LambdaUtils.run(() -> { throw new IllegalStateException(); }));
        assertEquals("fallback", LambdaUtils.get(() -> { throw new RuntimeException("bad"); }, t -> "fallback"));
        // An Error, not just an Exception, is caught and reported as true.
        assertTrue(LambdaUtils.runWithError(() -> { throw new Error(); }));

        List<String> list = Arrays.asList("a", "bb", "cc", "d");
        // The first match wins, bb at index 1 over cc at 2, and no match gives null instead of -1.
        assertEquals(1, LambdaUtils.getTargetIndexInteger(list, s -> s.length() == 2));
        assertNull(LambdaUtils.getTargetIndexInteger(list, s -> s.isEmpty()));
        assertEquals("bb", LambdaUtils.getTargetPojo(list, s -> s.length() == 2).getTarget());
        assertEquals("cc", LambdaUtils.getTargetPojoList(list).get(2).getTarget());
        // The predicate gets the index first: odd indexes 1 and 3 pick bb and d.
        assertEquals(Arrays.asList("bb", "d"), LambdaUtils.getTargetList(list, (i, s) -> i % 2 == 1));
        assertEquals(Arrays.asList(0, 3), LambdaUtils.getTargetIndexIntegerList(list, (i, s) -> s.length() == 1));

        Pair<List<String>, List<String>> pair = LambdaUtils.getMatchedAndNotMatchedListPair(list, s -> s.length() == 1);
        assertEquals(Arrays.asList("a", "d"), pair.getLeft());
        assertEquals(Arrays.asList("bb", "cc"), pair.getRight());

        // distinct keeps the first element per key: lengths 1, 2, 2, 1 keep only a and bb.
        assertEquals(Arrays.asList("a", "bb"), list.stream().filter(LambdaUtils.distinct(String::length)).collect(Collectors.toList()));
        Map<Integer, List<String>> groups = Arrays.asList("cc", "a", "bb", "d").stream()
                .collect(LambdaUtils.groupingLinkedHashMapBy(String::length));
        // Keys follow first appearance, 2 before 1, because cc comes first.
        assertEquals(Arrays.asList(2, 1), new ArrayList<>(groups.keySet()));
        assertEquals(Arrays.asList("cc", "bb"), groups.get(2));
        // Index 4 is past the last of the four items and gives null instead of throwing.
        assertNull(LambdaUtils.getIndexTarget(list, 4));
    }
}
