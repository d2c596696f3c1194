/*
 * Passes each download result straight to the loader's deliverBitmap, together with its URI and
 * batch number.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands downloaded bitmaps back to the loader. */
class BitmapDownloadListener {
    final BitmapDrawableLoader loader;

    /**
     * The second argument is ignored.
     */
    BitmapDownloadListener(BitmapDrawableLoader loader, Object unused) {
        this.loader = loader;
    }

    void onDownloaded(URI uri, Bitmap bitmap, int batchNumber) {
        loader.deliverBitmap(uri, bitmap, batchNumber);
    }
}
