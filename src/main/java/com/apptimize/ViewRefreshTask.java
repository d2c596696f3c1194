package com.apptimize;

/** Asks the reporter for a fresh hierarchy report of the next resumed activity. */
class ViewRefreshTask extends Task {
    final ScheduledStateTask outer;

    ViewRefreshTask(ScheduledStateTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.reporter.refresh();
    }
}
