package com.apptimize;

/** After a fragment change, asks the reporter for a fresh hierarchy report of the next resumed activity. */
class FragmentStateTask extends Task {
    final SchedulerStateTask outer;

    FragmentStateTask(SchedulerStateTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.reporter.refresh();
    }
}
