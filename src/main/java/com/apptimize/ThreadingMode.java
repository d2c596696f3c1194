package com.apptimize;

/** On which thread the app's listeners are called. */
enum ThreadingMode {
    MAIN, BACKGROUND
}
