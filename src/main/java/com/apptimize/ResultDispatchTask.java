package com.apptimize;

/** Hands the enrolment items that result from an applied config to the observers of an {@link SdkClient}. */
class ResultDispatchTask extends Task {
    private final SdkClient client;
    private final ConfigSnapshot result;

    ResultDispatchTask(SdkClient client, ConfigSnapshot result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void run() {
        for (Observer observer : client.observers) {
            observer.onResult(result);
        }
    }
}
