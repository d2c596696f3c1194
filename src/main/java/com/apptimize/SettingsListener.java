/*
 * Mirrors one SharedPreferences string key: value stays null until that key changes, then holds
 * the new string, or null once the key is removed.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Keeps the latest stored value of one preference key. */
class SettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final String key;
    /**
     * Volatile, so a thread other than the listener's sees the latest value.
     */
    volatile String value;

    SettingsListener(final String key) {
        this.key = key;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String changedKey) {
        if (key.equals(changedKey)) {
            value = preferences.getString(key, null);
        }
    }
}
