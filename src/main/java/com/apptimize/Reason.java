package com.apptimize;

/** Why the current {@link Snapshot2} changed. */
enum Reason {
    NEW_CONFIG,
    RAW_STATE
}
