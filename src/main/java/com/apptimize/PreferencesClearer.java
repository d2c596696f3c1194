/*
 * A PreferenceEditor that removes every key through the supplied editor; committing or applying
 * the edit is left to whoever passes that editor in.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferenceEditor {
    final PreferenceStore store;


    PreferencesClearer(PreferenceStore store) {

        this.store = store;
    }

    @Override
    public void writeTo(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
