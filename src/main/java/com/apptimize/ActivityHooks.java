/*
 * Routes lifecycle events to an ActivityTracker. Starts and resumes go through its static notify
 * methods, and pauses go through markPaused. Stops are handled here against the tracker's
 * startedActivities set, which decides when the app counts as backgrounded. Create, save-state and
 * destroy events are ignored.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Feeds the activity lifecycle to an {@link ActivityTracker}. */
class ActivityHooks implements Application.ActivityLifecycleCallbacks {
    final ActivityTracker tracker;

    ActivityHooks(ActivityTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityTracker.notifyStarted(tracker, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.notifyResumed(tracker, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.markPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Removing the activity and checking for emptiness happen under the tracker's monitor, so
        // they form one step for any code that also locks the tracker. If the activity was not in
        // the set but the set is empty, this still reports background.
        boolean last;
        synchronized (tracker) {
            tracker.startedActivities.remove(activity);
            last = tracker.startedActivities.isEmpty();
        }
        // The notification runs outside the lock, and only when the last started activity has
        // stopped.
        if (last) {
            ActivityTracker.notifyBackground(tracker, tracker.isCalledFromMarkedMethod());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
