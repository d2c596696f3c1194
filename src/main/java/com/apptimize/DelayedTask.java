/*
 * Keeps at most one pending run of a task on the given executor. Scheduling cancels the earlier
 * run first, and execute cancels it and then runs the task on the calling thread.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs a task once, now or after a delay; a new request replaces the pending run. */
public class DelayedTask {
    private final ScheduledExecutorService executor;
    private final Task task;
    private ScheduledFuture<?> pending;

    DelayedTask(ScheduledExecutorService executor, Task task) {
        this.executor = executor;
        this.task = task;
    }

    public synchronized void schedule(long millis) {
        cancel();
        pending = executor.schedule(task, millis, TimeUnit.MILLISECONDS);
    }

    public void execute() {
        synchronized (this) {
            cancel();
        }
        // The task runs outside the lock, so a long run does not block schedule calls.
        task.run();
    }

    private void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
