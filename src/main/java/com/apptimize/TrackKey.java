package com.apptimize;

/** What a tracked event is keyed by on the dashboard. */
interface TrackKey {
    String getKey();
}
