package com.apptimize;

/** Why options are applied. */
enum SetupReason {
    SETUP
}
