package com.apptimize;

/** Has each target prepare the config node in turn (fetching what it needs), then runs the task. */
class NodeTask extends Task {
    private final ListNode<Target> targets;
    private final Task task;
    private final ConfigNode node;

    NodeTask(ListNode<Target> targets, Task task, ConfigNode node) {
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
        targets.getValue().prepare(node, new NodeTask(targets.getNext(), task, node));
    }
}
