package com.apptimize;

/** Settings of this run. */
class RuntimeSettings {
    static volatile ThreadingMode threadingMode;
}
