package com.apptimize;

/** Runs a task at once, logging whatever it throws instead of passing it on. */
class SafeExecutor {
    static void run(String tag, Task task) {
        try {
            task.run();
        } catch (Throwable t) {
            SdkLogger.error(tag, String.valueOf(t), t);
        }
    }
}
