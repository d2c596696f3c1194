package com.apptimize;

import android.content.SharedPreferences;

/** One edit of the SDK's preferences, applied by PreferenceStore. */
interface PreferenceEditor {
    void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor);
}
