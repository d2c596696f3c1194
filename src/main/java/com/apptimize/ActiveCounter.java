package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Number of hooked calls being dispatched right now. */
class ActiveCounter {
    private final AtomicInteger count = new AtomicInteger();

    void increment() {
        count.incrementAndGet();
    }

    void decrement() {
        count.decrementAndGet();
    }

    int get() {
        return count.get();
    }
}
