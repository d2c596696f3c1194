package com.apptimize;

/**
 * Prepares the UserStateHandler and then resets it, in the same order as the other user-state
 * tasks.
 */
class ResetTask extends Task {

    final UserStateHandler outer;

    ResetTask(UserStateHandler handler) {
        this.outer = handler;
    }

    @Override
    public void run() {
        UserStateHandler.prepare(this.outer);
        UserStateHandler.reset(this.outer);
    }
}
