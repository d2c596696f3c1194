package com.apptimize;

/**
 * Holds options and a setup reason. When run, it submits an ApplyOptionsTask stamped with the
 * environment clock's time at that moment.
 */
final class ReasonTask extends Task {
    final ApptimizeOptions options;
    final SetupReason reason;

    ReasonTask(ApptimizeOptions apptimizeOptions, SetupReason setupReason) {
        this.options = apptimizeOptions;
        this.reason = setupReason;
    }

    @Override
    public void run() {
        TaskQueue.submit(new ApplyOptionsTask(this, Apptimize.environment.getClock().getNow()));
    }
}
