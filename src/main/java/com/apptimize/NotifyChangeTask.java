package com.apptimize;

/** Tells the observers of an {@link SdkClient} that its snapshot changed. */
class NotifyChangeTask extends Task {
    private final SdkClient client;
    private final Snapshot2 oldConfig;
    private final Snapshot2 newConfig;
    private final Reason reason;

    NotifyChangeTask(SdkClient client, Snapshot2 oldConfig, Snapshot2 newConfig, Reason reason) {
        this.client = client;
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.reason = reason;
    }

    @Override
    public void run() {
        for (Observer observer : client.observers) {
            observer.onChange(oldConfig, newConfig, reason);
        }
    }
}
