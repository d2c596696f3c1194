/*
 * Registered as Application lifecycle callbacks, it passes only starts and stops on to the
 * tracker. Android delivers these per activity in that order. Created, resumed, paused,
 * state-saving and destroyed events are dropped here.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Feeds started/stopped activities to an {@link ActivityLifecycleTracker}. */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityLifecycleTracker tracker;

    /**
     * The second argument is neither stored nor read.
     */
    ActivityCallbacks(ActivityLifecycleTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
