package com.apptimize;

/** Where a posted task runs. */
enum ThreadType {
    MAIN
}
