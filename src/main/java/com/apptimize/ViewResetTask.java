package com.apptimize;

import android.view.View;

/** The app set an overridden property itself: forget the kept original so the next apply keeps the app's value. */
class ViewResetTask extends Task {
    final ViewTracker tracker;
    final OverrideKey key;
    final View view;

    ViewResetTask(ViewTracker tracker, OverrideKey key, View view) {
        this.tracker = tracker;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        tracker.overrides.remove(key);
    }
}
