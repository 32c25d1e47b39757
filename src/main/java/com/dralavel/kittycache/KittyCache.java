package com.dralavel.kittycache;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded cache: at most maxObjects entries, each dropped once its own time to live has passed.
 * When a put finds the cache full, expired entries go first, then the least recently used one.
 * Lifetimes run on the device's monotonic clock.
 */
public class KittyCache<K, V> implements KCache<K, V> {

    private final int mMaxObjects;
    /** access order: the first entry is the least recently used */
    private final LinkedHashMap<K, Entry<V>> mMap;

    private static class Entry<V> {
        final V value;
        final long expiresAt;

        Entry(V value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        boolean isExpired(long now) {
            return now >= expiresAt;
        }
    }

    public KittyCache(int maxObjects) {
        mMaxObjects = maxObjects;
        mMap = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true);
    }

    @Override
    public synchronized V get(K key) {
        Entry<V> e = mMap.get(key);
        if (e == null) {
            return null;
        }
        if (e.isExpired(SystemClock.elapsedRealtime())) {
            mMap.remove(key);
            return null;
        }
        return e.value;
    }

    @Override
    public synchronized Map<K, V> getAll(Collection<K> keys) {
        Map<K, V> result = new HashMap<K, V>();
        for (K key : keys) {
            V v = get(key);
            if (v != null) {
                result.put(key, v);
            }
        }
        return result;
    }

    @Override
    public synchronized void put(K key, V value, int timeToLiveSecs) {
        long now = SystemClock.elapsedRealtime();
        mMap.remove(key);
        if (mMap.size() >= mMaxObjects) {
            removeExpired(now);
        }
        while (mMap.size() >= mMaxObjects) {
            Iterator<K> it = mMap.keySet().iterator();
            it.next();
            it.remove();
        }
        mMap.put(key, new Entry<V>(value, now + timeToLiveSecs * 1000L));
    }

    private void removeExpired(long now) {
        Iterator<Entry<V>> it = mMap.values().iterator();
        while (it.hasNext()) {
            if (it.next().isExpired(now)) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized void clear() {
        mMap.clear();
    }

    @Override
    public synchronized boolean remove(K key) {
        return removeAndGet(key) != null;
    }

    @Override
    public synchronized V removeAndGet(K key) {
        Entry<V> e = mMap.remove(key);
        if (e == null || e.isExpired(SystemClock.elapsedRealtime())) {
            return null;
        }
        return e.value;
    }

    @Override
    public synchronized int size() {
        removeExpired(SystemClock.elapsedRealtime());
        return mMap.size();
    }
}
