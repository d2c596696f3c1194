/*
 * First step of an activity resume: when run, it posts an ActivityResumeTask2 to
 * Dispatcher.mainThread, so Dispatcher.resumeActivity runs on that thread rather than on the
 * caller's.
 */
package com.apptimize;

import android.app.Activity;

class ActivityScheduledTask extends Task {
    final Activity expectedActivity;
    final Dispatcher dispatcher;
    ActivityScheduledTask(Dispatcher dispatcher, Activity expectedActivity) {
    	super();
    	this.dispatcher = dispatcher;
    	this.expectedActivity = expectedActivity;
    }
    @Override public void run() {
        MainThreadPoster.post(Dispatcher.mainThread, new ActivityResumeTask2(this));
    }
}
