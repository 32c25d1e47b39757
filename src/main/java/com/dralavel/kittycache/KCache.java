package com.dralavel.kittycache;

import java.util.Collection;
import java.util.Map;

/**
 * Key-value cache where each entry gets its own lifetime when it is put.
 */
public interface KCache<K, V> {

    V get(K key);

    Map<K, V> getAll(Collection<K> keys);

    /**
     * timeToLiveSecs is counted in seconds.
     */
    void put(K key, V value, int timeToLiveSecs);

    void clear();

    /**
     * Remove the object from cache if it exists
     * @return true if the value was removed, false if it wasn't there
     */
    boolean remove(K key);

    V removeAndGet(K key);

    int size();
}
