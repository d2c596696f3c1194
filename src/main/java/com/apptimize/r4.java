package com.apptimize;

/** What a tracked event is keyed by on the dashboard. */
interface r4 {
    String getKey();
}
