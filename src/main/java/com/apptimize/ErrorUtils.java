package com.apptimize;

import android.util.Log;

/** Identifier of this build of the SDK, and exception texts. */
class ErrorUtils {
    static String getIdentifier() {
        return DebugMode.sdkVersion;
    }

    static String describe(final Throwable t) {
        return Log.getStackTraceString(t);
    }
}
