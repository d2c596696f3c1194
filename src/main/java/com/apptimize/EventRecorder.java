package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Turns logged lines into events for the event sink, once the start has made it. */
class EventRecorder {
    /** Key names of the event data are hidden like the library's other strings, so they stay "". */
    private static final String KEY = "";

    static void record(String levelTag, String tag, String message, Throwable t) {
        EventSink sink = InitSequence.sink;
        if (sink == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(KEY, tag);
        if (t != null) {
            data.put(KEY, String.valueOf(t));
        }
        data.put(KEY, message);
        sink.record(levelTag, data);
    }
}
