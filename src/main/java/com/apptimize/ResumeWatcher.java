/*
 * Registered as activity lifecycle callbacks, it keeps the dispatcher's resumed field pointing
 * weakly at the activity now resumed and clears it when that activity pauses. All other lifecycle
 * events are ignored.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Tells the {@link Dispatcher} which activity is resumed, and runs its waiting tasks on each resume. */
class ResumeWatcher implements Application.ActivityLifecycleCallbacks {
    final Dispatcher dispatcher;

    ResumeWatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set before the scheduled tasks run, so those tasks see this activity as the resumed one.
        dispatcher.resumed = new WeakReference<>(activity);
        new ActivityScheduledTask(dispatcher, activity).run();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only if the paused activity is the one recorded, so a late pause of another
        // activity after a new resume does not wipe it.
        if (dispatcher.resumed.get() == activity) {
            dispatcher.resumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
