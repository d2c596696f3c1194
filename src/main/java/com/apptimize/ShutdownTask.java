package com.apptimize;

/** Run when the runtime stops: the parts that keep timers or sync stop too. */
class ShutdownTask extends Task {
    @Override
    public void run() {
        InitSequence.eventBuffer.stop();
        InitSequence.recordSync.shutdown();
        InitSequence.configRefresher.stop();
        InitSequence.tagGroups.stop();
    }
}
