/*
 * Lazily creates one process-wide HandlerThread, started in the constructor, and hands out its
 * Looper; getInstance is synchronized, so concurrent first calls can't start two threads.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/** The thread on which the service's replies are handled. */
class SessionInfo {
    private static SessionInfo instance;
    private final HandlerThread thread;

    private SessionInfo() {
        thread = new HandlerThread(SessionInfo.class.getSimpleName());
        thread.start();
    }

    static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
