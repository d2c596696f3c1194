package com.apptimize;

/** Why the current {@link AppliedConfig} changed. */
enum Reason {
    NEW_CONFIG,
    RAW_STATE
}
