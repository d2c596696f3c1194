package com.apptimize;

import android.app.Activity;

/** Listener of {@link ActivityLifecycleTracker}. */
interface LifecycleListener {
    /** The app completed its transition to the background. */
    void onSessionStart();

    /** An activity started while the app was in the background. */
    void onActivityStart(Activity activity);
}
