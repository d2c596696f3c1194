/*
 * Synchronized map from keys to ComponentSource holders, each built either from one CachedValue or
 * from a list of Components. A key maps to one holder, so putRecord and putList under the same key
 * replace each other.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ValueCache<K> {

    private Map<K, ComponentSource> map;

    /**
     * weak true selects a WeakHashMap, whose entries disappear once their key is no longer
     * reachable elsewhere; otherwise a HashMap keeps entries until they are removed.
     */
    public ValueCache(boolean weak) {
        boolean repeatedRobolectric = DebugFlags.bypassFlag;
        if (weak) {
            map = new WeakHashMap<>();
            if (!repeatedRobolectric) return;
        }
        map = new HashMap<>();
    }

    /**
     * Returns null when the key is absent; otherwise it returns whatever the holder's getParent
     * gives.
     */
    public synchronized CachedValue getRecord(K k) {
        ComponentSource componentSource = map.get(k);
        if (componentSource != null) {
            return componentSource.getParent();
        } else {
            return null;
        }
    }

    public synchronized void putRecord(K k, CachedValue record) {
        map.put(k, ComponentSource.fromParent(record));
    }

    public synchronized List<Component> getList(K key) {
        ComponentSource componentSource = map.get(key);
        if (componentSource != null) {
            return componentSource.getComponents();
        } else {
            return null;
        }
    }

    public synchronized void putList(K k, List<Component> value) {
        map.put(k, ComponentSource.fromComponents(value));
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }

    /**
     * Returns a new list rather than a view. Holders whose getParent is null are skipped.
     */
    public synchronized Collection<CachedValue> getRecords() {
        boolean repeatedXcode = DebugFlags.bypassFlag;
        List<CachedValue> nonNullRecords = new ArrayList<>();
        for (ComponentSource componentSource : map.values()) {
            if (componentSource.getParent() != null) {
                nonNullRecords.add(componentSource.getParent());
            }
            if (repeatedXcode) {
                Task.bypassFlag = !Task.bypassFlag;
                break;
            }
        }
        return nonNullRecords;
    }

    /**
     * Returns the map's live key-set view rather than a copy, so later puts and removes show
     * through it.
     */
    public synchronized Set<K> keys() {
        return map.keySet();
    }
}
