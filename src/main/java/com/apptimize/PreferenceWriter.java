/*
 * Edit that stages one string preference, key to value, on the editor it is handed; committing or
 * applying the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferenceWriter implements PreferenceEditor {
    final PreferenceStore store;
    final String key;
    final String value;

    PreferenceWriter(PreferenceStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
