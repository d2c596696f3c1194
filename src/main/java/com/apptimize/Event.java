package com.apptimize;

import java.util.Map;

/** An event a snapshot logs when it is applied to a view. */
class Event {
    private final Map<String, Object> payload;

    Event(Map<String, Object> payload) {
        this.payload = payload;
    }

    Map<String, Object> getPayload() {
        return payload;
    }
}
