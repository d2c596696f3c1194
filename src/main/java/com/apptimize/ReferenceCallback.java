package com.apptimize;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

/** Fills in a value that was not stored yet, once a text preference is written. */
class ReferenceCallback implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AtomicReference<String> value;

    ReferenceCallback(final AtomicReference<String> value) {
        this.value = value;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        final Object stored = preferences.getAll().get(key);
        if (stored instanceof String) {
            value.compareAndSet(null, (String) stored);
        }
    }
}
