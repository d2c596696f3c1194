/*
 * Writes verbose traces under one shared tag; each message is followed directly by a number, an
 * object, a view's string form or an event's payload.
 */
package com.apptimize;

/** Verbose debug traces. */
class DebugLog {
    static final String TAG = DebugLog.class.getSimpleName();

    static void trace(String message, long value) {
        SdkLogger.verbose(TAG, message + value);
    }

    static void dump(String message, Object value) {
        SdkLogger.verbose(TAG, message + value);
    }

    static void log(String message, android.view.View view) {
        SdkLogger.verbose(TAG, message + view);
    }

    static void logEvent(String message, Event event) {
        SdkLogger.verbose(TAG, message + event.getPayload());
    }
}
