package com.apptimize;

/** Applies the options handed to ReasonTask: kept for the parts that read them, and the log level set. */
class ApplyOptionsTask extends Task {
    private static final String TAG = ApplyOptionsTask.class.getSimpleName();
    final ReasonTask outer;
    final long time;

    ApplyOptionsTask(ReasonTask outer, long time) {
        this.outer = outer;
        this.time = time;
    }

    @Override
    public void run() {
        InitSequence.options = outer.options;
        SdkLogger.setLevel(outer.options.logLevel);
        SdkLogger.debug(TAG, outer.reason + " " + time);
    }
}
