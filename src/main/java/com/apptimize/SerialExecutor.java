package com.apptimize;

import java.util.concurrent.ExecutorService;

/** Runs tasks one at a time, in order, on a single-thread executor. */
class SerialExecutor {
    private final ExecutorService executor;

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    void execute(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SafeExecutor.run(ServiceBridge.TAG, task);
            }
        });
    }
}
