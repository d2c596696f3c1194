/*
 * Carries the old and new applied config and the reason, and when run passes them unchanged to
 * each observer of the client in the client's iteration order.
 */
package com.apptimize;

/** Tells the observers of an {@link SdkClient} that its snapshot changed. */
class NotifyChangeTask extends Task {
    private final SdkClient client;
    private final AppliedConfig oldConfig;
    private final AppliedConfig newConfig;
    private final Reason reason;

    NotifyChangeTask(SdkClient client, AppliedConfig oldConfig, AppliedConfig newConfig, Reason reason) {
        this.client = client;
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.reason = reason;
    }

    @Override
    public void run() {
        // An observer that throws stops the loop, so later observers are not told.
        for (Observer observer : client.observers) {
            observer.onChange(oldConfig, newConfig, reason);
        }
    }
}
