package com.apptimize;

/**
 * When run, hands a new StopOrInitTask bound to itself to TaskQueue.execute.
 */
final class ClearTask extends Task {
    ClearTask() {
    }

    @Override
    public void run() {
        TaskQueue.execute(new StopOrInitTask(this));
    }
}
