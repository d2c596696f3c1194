/*
 * Gives the SDK one shared instance over a private SharedPreferences file of the application
 * context. Reads of text go straight to the preferences, while each write wraps a PreferenceEditor
 * that fills one Editor, which is then applied. Long reads run through TaskQueue.execute, and
 * listeners are kept both here and in the preferences.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's private preferences. */
class PreferenceStore {
    // the file name is hidden like the other strings of the SDK
    private static final String NAME = "";
    /**
     * Made eagerly; the store itself holds only the listener set.
     */
    private static final PreferenceStore instance = new PreferenceStore();
    // SharedPreferences holds its listeners weakly
    private final Set<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArraySet<>();

    static PreferenceStore getInstance() {
        return instance;
    }

    SharedPreferences getPreferences(final Context context) {
        // The application context is used so the preferences never depend on a shorter-lived
        // caller context such as an activity.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    String getValue(final Context context, final String key, final String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    void setValue(final Context context, final String key, final String value) {
        edit(context, new PreferenceWriter(this, key, value));
    }

    long getLong(final Context context, final String key, final long defValue) {
        // The value is read right after execute returns; until the task sets it, the default stays
        // and is returned.
        final AtomicReference<Long> value = new AtomicReference<>(defValue);
        TaskQueue.execute(new ReadLongPrefTask(this, value, context, key, defValue));
        return value.get();
    }

    void setLong(final Context context, final String key, final long value) {
        edit(context, new LongPrefWriter(this, key, value));
    }

    void clear(final Context context) {
        edit(context, new PreferencesClearer(this));
    }

    void addListener(final Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The strong reference kept here stops the listener from being collected while it is
        // registered.
        listeners.add(listener);
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    private void edit(final Context context, final PreferenceEditor change) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        change.writeTo(preferences, editor);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // giving no result.
        editor.apply();
    }
}
