package com.apptimize;

/**
 * When run, tells its ActivityTracker that the app came to the foreground.
 */
class RunTask extends Task {
    final ActivityTracker outer;

    RunTask(ActivityTracker activityTracker) {
        this.outer = activityTracker;
    }

    @Override
    public void run() {
        this.outer.onAppForeground();
    }
}
