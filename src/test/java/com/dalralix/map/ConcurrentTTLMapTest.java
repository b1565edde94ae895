package com.dalralix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConcurrentTTLMapTest {

    @Test
    public void recordsExpireAfterDefaultOrOwnTtl() throws Exception {
        final ConcurrentTTLMap<String, String> map = new ConcurrentTTLMap<String, String>(100);
        map.put("short", "a");
        map.put("long", "b", 5000);
        map.put("shorter", "c", 1);
        assertEquals("a", map.get("short"));
        Thread.sleep(200);

        assertNull(map.get("short"));
        assertFalse(map.containsKey("shorter"));
        assertEquals(1, map.size());
        assertEquals("b", map.get("long"));
        assertTrue(map.keySet().contains("long"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void defaultTtlMustBePositive() {
        new ConcurrentTTLMap<String, String>(0);
    }
}
