package com.apptimize;

import android.app.Application;

/** Where the trackers register their activity lifecycle callbacks. */
public interface LifecycleSource {
    void register(Application.ActivityLifecycleCallbacks callbacks);
}
