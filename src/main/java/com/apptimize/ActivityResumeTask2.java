/*
 * Second step of an activity resume: calls Dispatcher.resumeActivity with the dispatcher and
 * Activity held by the scheduling task.
 */
package com.apptimize;

class ActivityResumeTask2 extends Task {
        final ActivityScheduledTask task;
        ActivityResumeTask2(ActivityScheduledTask task) {
        	super();
        	this.task = task;
        }
        @Override public void run() {
            Dispatcher.resumeActivity(task.dispatcher, task.expectedActivity);
        }
    }
