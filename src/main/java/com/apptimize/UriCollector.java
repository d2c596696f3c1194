/*
 * Collects URIs in the order they are added, keeping duplicates, for a BitmapDrawableLoader.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Collects the image URIs found in a node's conditions. */
class UriCollector {
    final BitmapDrawableLoader loader;
    private final List<URI> uris = new ArrayList<>();

    UriCollector(BitmapDrawableLoader loader, Object unused) {
        this.loader = loader;
    }

    void add(URI uri) {
        uris.add(uri);
    }

    void clear() {
        uris.clear();
    }

    /**
     * Returns a fresh copy, so later add or clear calls do not change a list already handed out.
     */
    List<URI> getUris() {
        return new ArrayList<>(uris);
    }
}
