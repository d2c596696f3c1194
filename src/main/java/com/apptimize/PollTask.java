package com.apptimize;

/**
 * When run, calls poll on its TaskQueue.
 */
class PollTask extends Task {
    final TaskQueue outer;

    PollTask(TaskQueue taskQueue) {
        this.outer = taskQueue;
    }

    @Override
    public void run() {
        this.outer.poll();
    }
}
