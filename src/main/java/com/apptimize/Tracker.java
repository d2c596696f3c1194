package com.apptimize;

/** Receives the participation hash of each applied config. */
interface Tracker {
    void track(long hash);
}
