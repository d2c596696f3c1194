package com.apptimize;

/** The event buffer's periodic flush: runs it on the SDK worker. */
class FlushRunnable extends Task {
    final ExperimentRuntime config;
    final EventBuffer2 buffer;

    FlushRunnable(ExperimentRuntime config, EventBuffer2 buffer) {
        this.config = config;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        // An exception escaping a fixed-delay run would cancel all later runs.
        try {
            if (config.getScheduler().isOnThread()) {
                buffer.flush();
            } else {
                config.getScheduler().execute(this);
            }
        } catch (Throwable t) {
            SdkLogger.exception(EventBuffer2.class.getSimpleName(), t.toString(), t);
        }
    }
}
