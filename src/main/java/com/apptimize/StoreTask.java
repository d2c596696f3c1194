/*
 * Applies a config sent with a sequence number, then stores its record only if the record already
 * stored is not newer. After that it runs the caller's follow-up task.
 */
package com.apptimize;

import java.util.Set;

/**
 * Applies a newly sent config once its targets are prepared, then stores its record unless a newer one was stored
 * meanwhile, and runs the caller's task.
 */
class StoreTask extends Task {
    private final SdkClient client;
    private final ConfigRefresher stage;
    private final int sequence;
    private final Record record;
    private final Event2 event;
    private final ConfigSnapshot items;
    private final Set<Long> participating;
    private final boolean allow;
    private final StateSnapshot snapshot;
    private final Task task;

    StoreTask(SdkClient client, ConfigRefresher stage, int sequence, Record record, Event2 event, ConfigSnapshot items, Set<Long> participating, boolean allow, StateSnapshot snapshot, Task task) {
        this.client = client;
        this.stage = stage;
        this.sequence = sequence;
        this.record = record;
        this.event = event;
        this.items = items;
        this.participating = participating;
        this.allow = allow;
        this.snapshot = snapshot;
        this.task = task;
    }

    @Override
    public void run() {
        client.applyIfNewer(stage, event, items, record, participating, allow, snapshot);
        Record current = stage.getState();
        // The record is stored when nothing is stored yet or the stored node's sequence is at most
        // this one. With stored 5 and this 7 it is replaced; with stored 8 and this 7 it is kept;
        // with stored 7 and this 7 it is replaced.
        if (current == null || current.getNode().getSequence() <= sequence) {
            stage.setState(record);
        }
        // The follow-up task runs even when the record was not stored.
        if (task != null) {
            task.run();
        }
    }
}
