package com.apptimize;

/**
 * Takes lifecycle listeners and reports whether the app is in the background.
 */
interface AppLifecycleMonitor {
    void addListener(LifecycleListener listener);

    boolean isInBackground();
}
