package com.apptimize;

import java.util.HashMap;

/** Event data holding one text. Its key name is hidden like the library's other strings, so it stays "". */
class EventPayload extends HashMap<String, Object> {
    private static final String KEY = "";

    EventPayload(String text) {
        put(KEY, text);
    }
}
