package com.apptimize;

/** A SessionTimer run: notes the time of the run, then runs the task. */
class DelayedRunnable extends Task {
    final SessionTimer timer;
    final ClockSync clock;
    final Task task;

    DelayedRunnable(SessionTimer timer, ClockSync clock, Task task) {
        this.timer = timer;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (timer) {
            timer.baseTime = clock.elapsedNow();
        }
        task.run();
    }
}
