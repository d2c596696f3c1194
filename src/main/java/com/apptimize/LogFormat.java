package com.apptimize;

/** Formatting helpers for log lines. */
class LogFormat {
    static String quote(String text) {
        return "\"" + text + "\"";
    }
}
