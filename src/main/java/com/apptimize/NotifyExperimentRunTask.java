package com.apptimize;

/**
 * Delivers one experiment-run callback. It passes the variant's experiment name, its variant name
 * and whether this is the first run to the listener.
 */
class NotifyExperimentRunTask extends Task {
    final AbVariant abVariant;
    final boolean firstRun;
    final Apptimize.OnExperimentRunListener listener;
    final EventSink outer;

    NotifyExperimentRunTask(EventSink eventSink, Apptimize.OnExperimentRunListener onExperimentRunListener, AbVariant variant, boolean firstRun) {
        this.outer = eventSink;
        this.listener = onExperimentRunListener;
        this.abVariant = variant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        this.listener.onExperimentRun(this.abVariant.getExperimentName(), this.abVariant.getVariantName(), this.firstRun);
    }
}
