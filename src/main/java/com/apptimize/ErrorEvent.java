package com.apptimize;

import java.util.HashMap;

/** Event data of an error. Its key names are hidden like the library's other strings, so they stay "". */
class ErrorEvent extends HashMap<String, Object> {
    private static final String KEY = "";

    ErrorEvent(Environment environment, Exception exception) {
        put(KEY, exception.getClass().getName());
        put(KEY, exception.getMessage());
    }
}
