/*
 * Gets image bytes from the cache, or from the network on a miss, and decodes them into bitmaps.
 * fetch runs this on the executor; success goes to the listener's onDownloaded, and failure makes
 * the loader drop the URI for that batch.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/** Fetches the loader's images on an executor, through the cache, and hands the bitmaps to the listener. */
class UploadManager {
    static final String TAG = UploadManager.class.getSimpleName();
    private final BitmapDownloadListener listener;
    private final ExecutorService executor;
    private final NetworkClient client;
    private final ImageCache cache;

    UploadManager(BitmapDownloadListener listener, Context context, ExecutorService executor, NetworkClient client,
                  ImageCache cache) {
        this.listener = listener;
        this.executor = executor;
        this.client = client;
        this.cache = cache;
    }

    void fetch(URI uri, int batchNumber) {
        executor.execute(new BatchUploadTask(this, uri, batchNumber));
    }

    /**
     * Network bytes are cached before they are decoded, so bytes that fail to decode stay in the
     * cache. A null bitmap is turned into an IOException, so a bad image and a failed fetch both
     * log a warning and call dropUri with the same batch number.
     */
    void upload(URI uri, int batchNumber) {
        try {
            byte[] data = cache.get(uri);
            if (data == null) {
                data = client.get(uri);
                cache.put(uri, data);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) throw new IOException(uri.toString());
            listener.onDownloaded(uri, bitmap, batchNumber);
        } catch (IOException e) {
            SdkLogger.warningTagged(TAG, uri.toString(), e);
            listener.loader.dropUri(uri, batchNumber);
        }
    }

    /**
     * Reads only the cache and never fetches. It gives null when nothing is cached, and also when
     * the cached bytes do not decode.
     */
    Bitmap getBitmap(URI uri) {
        byte[] data = cache.get(uri);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
