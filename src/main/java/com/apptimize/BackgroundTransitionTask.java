/*
 * Wraps the tracker's completeBackgroundTransition as a Task, so that whatever runs Tasks can run
 * it.
 */
package com.apptimize;

class BackgroundTransitionTask extends Task {
    final ActivityLifecycleTracker outer;

    BackgroundTransitionTask(ActivityLifecycleTracker tracker) {
        this.outer = tracker;
    }

    @Override
    public void run() {
        outer.completeBackgroundTransition();
    }
}
