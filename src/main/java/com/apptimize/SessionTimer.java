/*
 * Runs a task repeatedly on a scheduled executor every interval milliseconds. The first delay is
 * derived from the time already elapsed since a base time. The timer leaves idle through start or
 * startLater and stops permanently with cancel. While active, setInterval and restartNow replace
 * the pending schedule. firstRun, set by restartNow, makes the next schedule fire at once when
 * RuntimeFlags.mode is zero. Public methods hold the instance lock, and the private helpers are
 * called only from them.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SessionTimer {
    private final ClockSync clock;
    private final ScheduledExecutorService executor;
    private final Task scheduledTask;
    private long interval;
    private ScheduledFuture<?> pendingFuture;
    private boolean idle = true;
    private boolean cancelled;
    private boolean firstRun;
    long baseTime;

    SessionTimer(ScheduledExecutorService service, Task task, Long sinceOverride, ClockSync clock) {
        this.clock = clock;
        scheduledTask = new DelayedRunnable(this, clock, task);
        executor = service;
        // The base is either the clock's current elapsed reading or the override after clampSince.
        baseTime = sinceOverride != null
                ? clock.clampSince(sinceOverride)
                : clock.elapsedNow();
    }

    /**
     * Clamps the first delay into the range 0 to interval. With no explicit delay, it is the rest
     * of the interval after the elapsed time. For example, with interval 1000, elapsed 300 gives
     * 700 and elapsed 1500 gives 0, while an explicit delay of 5000 gives 1000.
     */
    public synchronized long computeDelay(Long delay) {
        long now = delay != null
                ? delay
                : interval - elapsed();

        if (now < 0) {
            now = 0;
        }

        if (now > interval) {
            now = interval;
        }

        return now;
    }

    public synchronized long elapsed() {
        return clock.elapsedNow() - baseTime;
    }

    public synchronized boolean isActive() {
        return !idle && !cancelled;
    }

    public synchronized void cancel() {
        if (cancelled) {
            return;
        }

        cancelPending();
        cancelled = true;
    }

    public synchronized void start() {
        // A cancelled or already running timer ignores the call, so start is safe to repeat.
        if (cancelled || !idle) {
            return;
        }

        cancelPending();
        schedule(null);
        idle = false;
    }

    public synchronized void startLater() {
        if (cancelled || !idle) {
            return;
        }

        idle = false;
        restartNow();
    }

    public synchronized void restartNow() {
        if (cancelled) {
            return;
        }

        firstRun = true;
        // firstRun stays set while idle, so the first schedule after leaving idle uses it.
        if (idle) {
            return;
        }

        cancelPending();
        schedule(null);
    }

    public synchronized void setInterval(long millis, boolean restart) {
        if (cancelled) {
            return;
        }

        // The change check runs before assignment, so an unchanged interval with a live future
        // keeps the current schedule.
        boolean changed = interval != millis;
        interval = millis;

        if (idle) {
            return;
        }

        if (restart) {
            restartNow();
            if (RuntimeFlags.mode == 0) {
                return;
            }
        }

        if (changed || pendingFuture == null) {
            cancelPending();
            schedule(null);
        }
    }

    private void cancelPending() {
        if (pendingFuture != null) {
            pendingFuture.cancel(false);
            pendingFuture = null;
        }
    }

    private void schedule(Long delay) {
        long firstDelay;
        if (firstRun) {
            firstDelay = 0;
            firstRun = false;
            if (RuntimeFlags.mode != 0) {
                firstDelay = computeDelay(delay);
            }
        } else {
            firstDelay = computeDelay(delay);
        }

        // interval must be positive by now, because scheduleWithFixedDelay rejects a non-positive
        // delay; interval stays 0 until setInterval sets it.
        pendingFuture = executor.scheduleWithFixedDelay(scheduledTask, firstDelay, interval, TimeUnit.MILLISECONDS);
    }
}
