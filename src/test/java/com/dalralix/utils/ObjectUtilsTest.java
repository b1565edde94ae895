/*
 * JUnit 4 tests that fix the expected behavior of the ObjectUtils helpers: chunking a set in
 * iteration order, comparing collections and maps without regard to order, merging and
 * intersecting with null arguments, and truncating toString output. Inputs come from the set
 * helper so that element order is predictable.
 */
package com.dalralix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ObjectUtilsTest {

    @Test
    public void splitKeepsOrderInChunks() {
        final List<Set<Integer>> chunks = ObjectUtils.split(new LinkedHashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5)), 2);
        // Five elements split at size 2 give chunks of 2, 2 and 1, so the last chunk holds the
        // remainder.
        assertEquals(Arrays.asList(set(1, 2), set(3, 4), set(5)), chunks);
        assertEquals(Collections.singletonList(set(1, 2)), ObjectUtils.split(set(1, 2), 2));
        assertTrue(ObjectUtils.split(set(), 2).isEmpty());
    }

    @Test
    public void sameElementsAndSameMapElements() {
        assertTrue(ObjectUtils.isTheSameElements(null, Collections.emptyList()));
        assertTrue(ObjectUtils.isTheSameElements(Arrays.asList(1, 2), Arrays.asList(2, 1)));
        assertFalse(ObjectUtils.isTheSameElements(Arrays.asList(1, 2), Arrays.asList(1, 3)));
        // Duplicates count, so [1] and [1, 1] differ even though they hold the same distinct
        // value.
        assertFalse(ObjectUtils.isTheSameElements(Arrays.asList(1), Arrays.asList(1, 1)));
        // Unlike the list variant, a null map is not treated as equal to an empty map.
        assertFalse(ObjectUtils.isTheSameMapElements(null, Collections.emptyMap()));
        assertTrue(ObjectUtils.isTheSameMapElements(Collections.singletonMap("a", 1), Collections.singletonMap("a", 1)));
        assertFalse(ObjectUtils.isTheSameMapElements(Collections.singletonMap("a", 1), Collections.singletonMap("a", 2)));
    }

    @Test
    public void mergeAndIntersection() {
        // The result keeps first-seen order: 1 and 2 from the first set, then 3, and the repeated
        // 2 is dropped.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(ObjectUtils.merge(set(1, 2), set(3, 2)).toArray()));
        assertEquals(set(1), ObjectUtils.merge(null, set(1)));
        assertEquals(set(2), ObjectUtils.intersection(set(1, 2), set(3, 2)));
        // A null second set leaves the first set unchanged as the result.
        assertEquals(set(1, 2), ObjectUtils.intersection(set(1, 2), null));
    }

    @Test(expected = NullPointerException.class)
    public void mergeOfTwoNullsRefused() {
        ObjectUtils.merge(null, null);
    }

    @Test
    public void toStringTruncates() {
        // With a limit of 5, "1,22," already fills the budget, so "..." replaces the rest; with a
        // limit of 7, "1,22,3," fits and gets no ellipsis.
        assertEquals("1,22,...", ObjectUtils.toString(new byte[] {1, 22, 3}, 5));
        assertEquals("1,22,3,", ObjectUtils.toString(new byte[] {1, 22, 3}, 7));
        assertEquals("a,...", ObjectUtils.toString(Arrays.asList("a", "bcd"), 4));
        assertEquals("null", ObjectUtils.toString((byte[]) null, 4));
    }

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        return new LinkedHashSet<T>(Arrays.asList(items));
    }
}
