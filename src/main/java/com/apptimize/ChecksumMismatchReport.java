package com.apptimize;

import java.util.HashMap;

/** Event data of a CHECKSUM_MISMATCH. Its key names are hidden like the library's other strings, so they stay "". */
class ChecksumMismatchReport extends HashMap<String, Object> {
    private static final String KEY = "";

    ChecksumMismatchReport(ChecksumMismatchTask task, String processName) {
        put(KEY, task.outer.name);
        put(KEY, processName);
        put(KEY, task.outer.msgChecksum);
        put(KEY, task.outer.myChecksum);
    }
}
