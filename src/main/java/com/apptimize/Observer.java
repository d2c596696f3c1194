package com.apptimize;

/** Told on the main thread about config processing in {@link SdkClient}. */
interface Observer {
    void onStart();

    void onChange(AppliedConfig oldConfig, AppliedConfig newConfig, Reason reason);

    /** The enrolment items after a config was applied: those kept by it and the others. */
    void onResult(ConfigSnapshot result);
}
