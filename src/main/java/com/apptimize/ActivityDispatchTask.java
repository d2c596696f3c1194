/*
 * Deferred work that asks a ViewHierarchyReporter to capture the view state of one Activity when
 * the task is run.
 */
package com.apptimize;

import android.app.Activity;

class ActivityDispatchTask extends Task {
        final ViewHierarchyReporter reporter;
        final Activity activity;

        ActivityDispatchTask(ViewHierarchyReporter reporter, Activity activity) {
        	super();
        	this.reporter = reporter;
        	this.activity = activity;
        }

        @Override public void run() {
            reporter.capture(activity);
        }
    }
