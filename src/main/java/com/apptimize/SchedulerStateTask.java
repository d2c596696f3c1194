/*
 * When run, schedules a FragmentStateTask built from this task on the dispatcher instead of doing
 * the work directly.
 */
package com.apptimize;

class SchedulerStateTask extends Task {
    final Dispatcher scheduler;
    final ViewHierarchyReporter reporter;

    SchedulerStateTask(ViewHierarchyReporter reporter, Dispatcher scheduler) {
    	super();
    	this.reporter = reporter;
    	this.scheduler = scheduler;
    }

    @Override public void run() {
        scheduler.schedule(new FragmentStateTask(this));
    }
}
