package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads one long preference with a default and publishes it through an AtomicReference, so the
 * caller can pick it up after the run.
 */
class ReadLongPrefTask extends Task {
    final AtomicReference value;
    final Context appContext;
    final long defValue;
    final String key;
    final PreferenceStore outer;

    ReadLongPrefTask(PreferenceStore preferenceStore, AtomicReference atomicReference, Context context, String key, long defVal) {
        this.outer = preferenceStore;
        this.value = atomicReference;
        this.appContext = context;
        this.key = key;
        this.defValue = defVal;
    }

    @Override
    public void run() {
        // Disk reads are allowed only for this read; the old policy returned here is put back in
        // finally, even if the read throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            // defValue is passed to getLong as the fallback, and the result is boxed as a Long.
            this.value.set(Long.valueOf(this.outer.getPreferences(this.appContext).getLong(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
