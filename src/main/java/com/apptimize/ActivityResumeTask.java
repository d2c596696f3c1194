/*
 * Replays lifecycle events for one activity through a callbacks wrapper, so the wrapper treats it
 * as newly created and then resumed.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends Task {
    final Activity activity;
    final LifecycleCallbacksWrapper wrapper;
    final WrapperInstaller outer;

    ActivityResumeTask(WrapperInstaller installer, LifecycleCallbacksWrapper callbacksWrapper, Activity activity) {
        this.outer = installer;
        this.wrapper = callbacksWrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Created goes first, with a null saved state as for a fresh start, so resumed is seen
        // only after the creation step.
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
