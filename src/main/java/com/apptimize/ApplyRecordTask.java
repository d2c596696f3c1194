/*
 * Runs as one queued step. It first has the client apply the record against the node, items,
 * participating ids and snapshot. Then it runs the follow-up task on the same thread, so the
 * follow-up starts only after that call has returned.
 */
package com.apptimize;

import java.util.Set;

/** Applies the stored record once its targets are prepared, then runs the caller's task. */
class ApplyRecordTask extends Task {
    private final SdkClient client;
    private final ConfigRefresher stage;
    private final ConfigNode node;
    private final ConfigSnapshot items;
    private final Record record;
    private final Set<Long> participating;
    private final boolean allow;
    private final StateSnapshot snapshot;
    private final Task task;

    ApplyRecordTask(SdkClient client, ConfigRefresher stage, ConfigNode node, ConfigSnapshot items, Record record, Set<Long> participating, boolean allow, StateSnapshot snapshot, Task task) {
        this.client = client;
        this.stage = stage;
        this.node = node;
        this.items = items;
        this.record = record;
        this.participating = participating;
        this.allow = allow;
        this.snapshot = snapshot;
        this.task = task;
    }

    @Override
    public void run() {
        client.applyIfNewer(stage, node, items, record, participating, allow, snapshot);
        // If applyIfNewer throws, this line is never reached and the follow-up task does not run.
        task.run();
    }
}
