package com.apptimize;

/** Has each target prepare the config node in turn from what it has cached, then runs the task. */
class AsyncNodeTask extends Task {
    private final ListNode<Target> targets;
    private final Task task;
    private final ConfigNode node;

    AsyncNodeTask(ListNode<Target> targets, Task task, ConfigNode node) {
        this.targets = targets;
        this.task = task;
        this.node = node;
    }

    @Override
    public void run() {
        if (targets == null) {
            task.run();
            return;
        }
        targets.getValue().prepareFromCache(node, new AsyncNodeTask(targets.getNext(), task, node));
    }
}
