package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * Counts down a latch while holding the UserStateHandler lock, so a waiter wakes only after this
 * task has acquired that lock.
 */
class SyncLatchTask extends Task {
    final CountDownLatch latch;
    final UserStateHandler outer;

    SyncLatchTask(UserStateHandler handler, CountDownLatch countDownLatch) {
        this.outer = handler;
        this.latch = countDownLatch;
    }

    @Override
    public void run() {
        synchronized (UserStateHandler.getLock(this.outer)) {
            this.latch.countDown();
        }
    }
}
