package com.apptimize;

/** Stand-in: jobs of the native hooking core; runs them on the SDK worker. */
class CoreJobs {
    static void schedule(final Task task) {
        TaskQueue.submit(task);
    }
}
