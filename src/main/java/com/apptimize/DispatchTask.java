/*
 * When run, posts a DatabaseDispatchCallback bound to itself to the main thread under the
 * DatabaseHelper tag.
 */
package com.apptimize;

class DispatchTask extends Task {
    final DatabaseHelper outer;

    DispatchTask(DatabaseHelper databaseHelper) {
        this.outer = databaseHelper;
    }

    @Override
    public void run() {
        MainThreadPoster.post(DatabaseHelper.TAG, new DatabaseDispatchCallback(this));
    }
}
