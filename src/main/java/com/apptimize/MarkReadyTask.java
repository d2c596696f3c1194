package com.apptimize;

/**
 * Prepares the UserStateHandler and then marks it ready, running prepare first as the other
 * user-state tasks do.
 */
class MarkReadyTask extends Task {
    final UserStateHandler outer;

    MarkReadyTask(UserStateHandler handler) {
        this.outer = handler;
    }

    @Override
    public void run() {
        UserStateHandler.prepare(this.outer);
        UserStateHandler.setReady(this.outer, true);
    }
}
