/*
 * Runs one ActivityTask against the Activity captured at construction, wrapping the call with the
 * optional AgentHooks observer so it sees the start and end of each task.
 */
package com.apptimize;

import android.app.Activity;

class ActivityBoundTask extends Task {
        final ActivityTask taskToRun;
        final Activity expectedActivity;
        final Dispatcher dispatcher;
        ActivityBoundTask(Dispatcher dispatcher, ActivityTask taskToRun, Activity expectedActivity) {
        	super();
        	this.dispatcher = dispatcher;
        	this.taskToRun = taskToRun;
        	this.expectedActivity = expectedActivity;
        }
        @Override public void run() {
            try {
                if (AgentHooks.observer != null) AgentHooks.observer.beforeTask(taskToRun);
                taskToRun.execute(expectedActivity);
            } finally {
                // In finally so the observer's afterTask always pairs with beforeTask, even when
                // execute throws.
                if (AgentHooks.observer != null) AgentHooks.observer.afterTask();
            }
        }
    }
