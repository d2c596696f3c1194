package com.apptimize;

/** Obfuscation flow flag; stays false. */
class FlowState {
    static boolean toggled;
}
