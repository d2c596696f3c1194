package com.apptimize;

import java.util.concurrent.Callable;

/** Guarded runs: on the main thread, or in place with a fallback result. */
class MainThreadPoster {
    /** Posts the task to the main thread; the tag names who posted it. */
    static void post(Object tag, Task task) {
        AppRuntimeInfo.postToMainThread(task);
    }

    /** Runs the call; if it fails, logs under the tag and returns the fallback. */
    static Object execute(String tag, Object fallback, Callable<?> call, boolean record) {
        try {
            return call.call();
        } catch (Throwable t) {
            if (record) {
                SdkLogger.errorTagged(tag, String.valueOf(t), t);
            } else {
                SdkLogger.errorTaggedNoRecord(tag, String.valueOf(t), t);
            }
            return fallback;
        }
    }
}
