package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the queue's worker thread: it records that thread and its id, releases the waiting
 * latch, then enters the queue's run loop.
 */
class ThreadStartTask extends Task {
    final CountDownLatch threadConditionLatch;
    final TaskQueue outer;

    ThreadStartTask(TaskQueue taskQueue, CountDownLatch countDownLatch) {
        this.outer = taskQueue;
        this.threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this.outer.thread = Thread.currentThread();
        this.outer.threadId = this.outer.thread.getId();
        // The fields are set before the countdown, so a caller woken by the latch sees thread and
        // threadId filled in. The countdown comes before runLoop, so that caller does not wait on
        // the loop.
        this.threadConditionLatch.countDown();
        this.outer.runLoop();
    }
}
