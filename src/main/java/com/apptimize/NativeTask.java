package com.apptimize;

/** Stand-in: work of the native hooking core; nothing here. */
class NativeTask extends Task {
    @Override
    public void run() {
    }
}
