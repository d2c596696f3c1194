/*
 * Builds timers and tasks that run on Scheduler.defaultScheduler, and guards a replaceable
 * ClockSync. getTimeoutMillis returns the ClockSync's getNow and getIntervalMillis returns its
 * getBase.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class Repository {

    public synchronized void setSettings(ClockSync settings) {
        this.settings = settings;
    }

    private ClockSync settings = new ClockSync();

    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long getTimeoutMillis() {
        return settings.getNow();
    }

    public synchronized long getIntervalMillis() {
        return settings.getBase();
    }

    /**
     * The ClockSync passed on is the one held at call time, read without the lock. A later
     * setSettings call replaces the field but not the object an existing SessionTimer was given.
     */
    public SessionTimer newTimedTask(Task task, Long milliseconds) {
        return new SessionTimer(
                Scheduler.defaultScheduler,
                task,
                milliseconds,
                settings);
    }

    public DelayedTask newTask(Task task) {
        return new DelayedTask(Scheduler.defaultScheduler, task);
    }

  public void submit(ExecutorService executorService, Task task) {
        executorService.submit(task);
  }

}
