package com.apptimize;

/** Ends applying a stored config that needs no processing: observers are told it started, then the task runs. */
class FinishTask extends Task {
    private final SdkClient client;
    private final Task task;

    FinishTask(SdkClient client, Task task) {
        this.client = client;
        this.task = task;
    }

    @Override
    public void run() {
        client.notifyStart();
        task.run();
    }
}
