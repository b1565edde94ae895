/*
 * Checks how long ConcurrentTTLMap records live, from the default or their own time-to-live, and
 * that removing an expired record on read keeps a fresh value put at that same moment. A default
 * time-to-live of zero is refused.
 */
package com.dalralix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConcurrentTTLMapTest {

    @Test
    public void recordsExpireAfterDefaultOrOwnTtl() throws Exception {
        // Default time-to-live is 100 ms.
        final ConcurrentTTLMap<String, String> map = new ConcurrentTTLMap<String, String>(100);
        map.put("short", "a");
        // A time-to-live given with put overrides the default: 5000 ms here and 1 ms below.
        map.put("long", "b", 5000);
        map.put("shorter", "c", 1);
        assertEquals("a", map.get("short"));
        // 200 ms is past 100 ms and 1 ms but well short of 5000 ms.
        Thread.sleep(200);

        assertNull(map.get("short"));
        assertFalse(map.containsKey("shorter"));
        // Only "long" is left alive.
        assertEquals(1, map.size());
        assertEquals("b", map.get("long"));
        assertTrue(map.keySet().contains("long"));
    }

    @Test
    public void expiredReadKeepsRecordPutMeanwhile() {
        final ConcurrentTTLMap<Object, String> map = new ConcurrentTTLMap<Object, String>(5000);
        final AtomicInteger hashes = new AtomicInteger();
        // Hashes 1-2 are the first put, 3-4 the reads in get, 5 the removal of the expired record:
        // a put made there stands for another thread putting a fresh value at that moment.
        final Object key = new Object() {
            @Override
            public int hashCode() {
                // The fifth hash, taken during removal of the expired record, triggers the
                // concurrent put.
                if (hashes.incrementAndGet() == 5) {
                    map.put(this, "fresh");
                }
                return 1;
            }
        };
        // A time-to-live of -1 makes the record expired at once.
        map.put(key, "old", -1);

        // The read finds the record expired and returns null, but the removal leaves "fresh" in
        // place for the next read.
        assertNull(map.get(key));
        assertEquals("fresh", map.get(key));
    }

    @Test(expected = IllegalArgumentException.class)
    public void defaultTtlMustBePositive() {
        new ConcurrentTTLMap<String, String>(0);
    }
}
