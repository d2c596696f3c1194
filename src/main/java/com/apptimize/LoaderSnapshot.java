package com.apptimize;

/** The loader's session: holds the loader it came from. */
class LoaderSnapshot implements LoaderSession {
    final BitmapDrawableLoader loader;

    LoaderSnapshot(BitmapDrawableLoader loader, Object unused) {
        this.loader = loader;
    }
}
