package com.apptimize;

/** Log tag of the ellipsize-name table, EllipsizeTable. */
class EllipsizeLog {
    static final String TAG = EllipsizeLog.class.getSimpleName();
}
