package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The loader's image bytes by URI, kept in memory. Images not used since the last completed batch are dropped
 * when the next batch completes.
 */
class ImageCache {
    final BitmapDrawableLoader loader;
    private final Map<URI, byte[]> images = new HashMap<>();
    private final Set<URI> used = new HashSet<>();

    ImageCache(BitmapDrawableLoader loader, Object unused) {
        this.loader = loader;
    }

    synchronized void touch(URI uri) {
        used.add(uri);
    }

    synchronized void put(URI uri, byte[] data) {
        images.put(uri, data);
        used.add(uri);
    }

    synchronized byte[] get(URI uri) {
        return images.get(uri);
    }

    private synchronized void prune() {
        images.keySet().retainAll(used);
        used.clear();
    }

    static void prune(ImageCache cache) {
        cache.prune();
    }
}
