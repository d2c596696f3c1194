package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Waits for the first processed experiments; its listener is handed to the config client at start. */
class InitializationCallback {
    /** Released once, when the first experiments have been processed. */
    static final CountDownLatch ready = new CountDownLatch(1);

    final Apptimize.OnExperimentsProcessedListener listener = new ExperimentsReadyListener(this);

    static void signal() {
        ready.countDown();
    }
}
