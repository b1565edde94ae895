package com.dalralix.map;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentTTLMap is like a Map that have Timestamp.<br>
 * Timestamp is used as point of recorded time in Map,<br>
 * hereby Timestamp allows to control time to live of each record<br>
 * in the map.
 * (It is good for temporary restriction control on items to live)
 * </p>
 * Methods get() and containsKey() check TTL of the requested record and may remove it.
 * Methods containsValue() , isEmpty() , size() , keySet() ,
 * values() , entrySet() <strong>check</strong> TTL of all records
 * in Map.
 *
 * @param <K> Any type
 * @param <V> Any type
 */
public class ConcurrentTTLMap<K, V> implements Map<K, V> {

    /**
     * map and ttlMap hold the same keys; put and remove update both, but not atomically.
     */
    private final Map<K, V> map = new ConcurrentHashMap<K, V>( );

    /**
     * Map for Time To Live management,<br>
     * Key is the same type as main Map,<br>
     * Value is the moment in time in the milliseconds frame when the record must still be alive
     */
    private final Map<K, Long> ttlMap = new ConcurrentHashMap<K, Long>( );

    private final long recordTimeToLive;

    /**
     * Construct time based limitation of TTL for each record to default TTL.
     *
     * @param recordTimeToLive long time in milliseconds
     */
    public ConcurrentTTLMap(long recordTimeToLive) {
        // The default TTL must be positive; the ttl passed to put(K, V, long) is not checked.
        if (recordTimeToLive <= 0) {
            throw new IllegalArgumentException("recordTimeToLive <= 0");
        }
        this.recordTimeToLive = recordTimeToLive;
    }

    @Override
    public void clear() {
        map.clear( );
        ttlMap.clear( );
    }

    @Override
    public boolean containsKey(Object key) {
        checkTTL(key);
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        checkTTL();
        return map.containsValue(value);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        checkTTL();
        // The returned view is live, so records expiring after the check still show in it until
        // the next check.
        return map.entrySet( );
    }

    @Override
    public V get(Object key) {
        V v = map.get(key);
        if (v == null) {
            return null;
        }
        final Long ttl = ttlMap.get(key);
        // A record is alive up to and including its expiry millisecond. A value without a TTL
        // entry counts as expired.
        if (ttl != null && System.currentTimeMillis( ) <= ttl) {
            return v;
        } else {
            // Only the record read here is removed, so a fresh put for the key made meanwhile stays.
            if (ttl == null || ttlMap.remove(key, ttl)) {
                map.remove(key, v); //outdated
            }
            return null;
        }
    }

    @Override
    public boolean isEmpty() {
        checkTTL();
        return map.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        checkTTL();
        return map.keySet();
    }

    /**
     * Puts record in Map with default TTL
     */
    @Override
    public V put(K key, V value) {
        return put(key, value, recordTimeToLive);
    }

    /**
     * Puts Key-Value to Map and sets TTL in same moment.<br>
     * Time To Live if counting from now() moment.<br>
     * Operation is not atomic.<br>
     *
     * @param key   to put in
     * @param value to put in
     * @param ttl   time to live in milliseconds
     * @return previous value stored for the key, or null
     */
    public V put(K key, V value, long ttl) {
        // The expiry is written before the value, so a reader that sees the value also finds its
        // expiry. Example: now 1000, ttl 500 keeps the record alive through 1500.
        ttlMap.put(key, System.currentTimeMillis( ) + ttl);
        return map.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        if (m == null) {
            return;
        }
        // Each entry gets the default TTL, counted from its own put.
        for (K key : m.keySet( )) {
            V value = m.get(key);
            this.put(key, value);
        }
    }

    /**
     * Get Time To Live of record by key
     *
     * @param key what record
     * @return Long moment in milliseconds of expiring.
     */
    public Long getTTL(K key) {
        // Expiry is not checked here, so a past moment can be returned for a record not yet
        // removed.
        return ttlMap.get(key);
    }

    @Override
    public V remove(Object key) {
        ttlMap.remove(key);
        return map.remove(key);
    }

    @Override
    public int size() {
        checkTTL();
        return map.size();
    }

    @Override
    public Collection<V> values() {
        checkTTL();
        return map.values();
    }

    /* TTL check on all elements, iterating over a snapshot of the keys */
    public void checkTTL() {
        // The keys are copied because checkTTL(key) may remove entries while the loop runs.
        Set<K> keys = new HashSet<K>(map.keySet( ));
        for (K key : keys) {
            checkTTL(key);
        }
    }

    /*
     * get() removes the record if it is outdated
     */
    private void checkTTL(Object key) {
        get(key);
    }

}
