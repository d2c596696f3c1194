/*
 * Forwards each activity lifecycle callback to one delegate unchanged. It keeps one piece of
 * state, the set of activities seen between a start and a stop. Only onActivityResumed reads that
 * set, to decide whether a start must be sent first.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Passes activity callbacks on to a tracker's callbacks. An activity that resumes without a start
 * seen here (one that was already running when the callbacks were registered) is reported as
 * started first.
 */
class LifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {
    private final Application.ActivityLifecycleCallbacks delegate;
    /**
     * Weak keys: an activity that is never reported as stopped can still be garbage collected
     * instead of being held by this set.
     */
    private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    LifecycleCallbacksWrapper(Application.ActivityLifecycleCallbacks delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!started.contains(activity)) {
            // Calls this class's own start handler, which adds the activity to the set and tells
            // the delegate, so the delegate sees a start before the resume. A second resume with
            // no stop in between finds the activity in the set, so no second start is sent.
            onActivityStarted(activity);
        }
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Removing the activity lets a later start add it again; a resume that comes after a stop
        // with no start in between gets a fresh start first.
        started.remove(activity);
        delegate.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        delegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }
}
