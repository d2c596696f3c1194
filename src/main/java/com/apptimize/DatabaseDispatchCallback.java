package com.apptimize;

/** Creates the database on the main thread. */
class DatabaseDispatchCallback extends Task {
    final DispatchTask outer;

    DatabaseDispatchCallback(DispatchTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.openWritable();
    }
}
