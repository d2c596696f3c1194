package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Shared executors of the SDK. */
class SdkExecutors {
    static final ScheduledExecutorService scheduled = Executors.newSingleThreadScheduledExecutor();
}
