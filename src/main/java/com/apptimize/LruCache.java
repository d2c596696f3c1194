/*
 * Access-ordered map capped at maxSize entries. With a cap of 2, putting a and b, reading a, and
 * then putting c evicts b.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;
    public LruCache(final int maxSize){
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxSize;
    }
}
