package com.apptimize;

import java.lang.reflect.Method;

/** Debug trace of the app's writes to overridden properties. */
class TrackLog {
    static final String TAG = TrackLog.class.getSimpleName();

    static void record(OverrideKey key, Method method) {
        SdkLogger.verbose(TAG, key.getName() + method);
    }
}
