/*
 * Holds one long preference, its key and a PreferenceStore, and when writeTo is called stages the
 * value on the given editor under that key.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPrefWriter implements PreferenceEditor
{
    final String key;
    final long value;
    final PreferenceStore store;
    
    LongPrefWriter(final PreferenceStore store, final String key, final long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }
    
    @Override
    public void writeTo(final SharedPreferences sharedPreferences, final SharedPreferences.Editor editor) {
        // Only stages the value on the editor; it does not commit or apply it.
        editor.putLong(this.key, this.value);
    }
}
