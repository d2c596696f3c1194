package com.apptimize;

/** Runs a task on the main thread; a failure is logged, not thrown into the app. */
class MainThreadRunnable implements Runnable {
    private static final String TAG = MainThreadRunnable.class.getSimpleName();
    final Task task;

    MainThreadRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            SdkLogger.errorTagged(TAG, String.valueOf(e), e);
        }
    }
}
