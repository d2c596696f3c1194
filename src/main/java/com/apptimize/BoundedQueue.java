package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** A bounded FIFO that drops the oldest item when full. */
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() == capacity) {
            items.poll();
        }
        items.add(item);
    }

    /** Takes every item out, oldest first. */
    synchronized Iterable<T> drain() {
        List<T> all = new ArrayList<>(items);
        items.clear();
        return all;
    }
}
