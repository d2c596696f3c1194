package com.apptimize;

import java.util.Map;

/** A typed rule of a view snapshot: its event is logged when the rules of its type fire. */
class ViewRule {
    private final String type;
    private final Map<String, Object> event;

    ViewRule(String type, Map<String, Object> event) {
        this.type = type;
        this.event = event;
    }

    String getType() {
        return type;
    }

    Map<String, Object> getEvent() {
        return event;
    }
}
