package com.apptimize;

import java.util.HashMap;

/** Event data of a LOG event. Its key names are hidden like the library's other strings, so they stay "". */
class EventTask extends HashMap<String, Object> {
    private static final String KEY = "";

    EventTask(Environment environment, String args, String what) {
        put(KEY, args);
        put(KEY, what);
    }
}
