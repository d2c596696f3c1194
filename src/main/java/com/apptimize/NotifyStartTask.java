package com.apptimize;

/** Tells the observers of an {@link SdkClient} that a config is in use. */
class NotifyStartTask extends Task {
    private final SdkClient client;

    NotifyStartTask(SdkClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        for (Observer observer : client.observers) {
            observer.onStart();
        }
    }
}
