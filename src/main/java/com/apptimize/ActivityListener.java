package com.apptimize;

import android.app.Activity;

/** Listener of {@link ActivityTracker}: the app's foreground/background changes. */
interface ActivityListener {
    /** Fires when the 600 ms background timer completes. */
    void onForeground();

    /** Fires when an activity starts after the app went to the background. */
    void onActivityResumed(Activity activity);

    /** Fires on the first activity start. */
    void onActivityStarted(Activity activity);
}
