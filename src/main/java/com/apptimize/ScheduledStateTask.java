/*
 * When run, schedules a new ViewRefreshTask built from this task on the dispatcher, so the refresh
 * is scheduled rather than run directly.
 */
package com.apptimize;

class ScheduledStateTask extends Task {
        final Dispatcher scheduler;
        final ViewHierarchyReporter reporter;

        ScheduledStateTask(ViewHierarchyReporter reporter, Dispatcher scheduler) {
        	super();
        	this.reporter = reporter;
        	this.scheduler = scheduler;
        }

        @Override public void run() {
            scheduler.schedule(new ViewRefreshTask(this));
        }
    }
