package com.apptimize;

import java.util.Map;

/** Records the events that view snapshots and their rules log. */
class EventLog {
    private final Environment environment;

    EventLog(Environment environment) {
        this.environment = environment;
    }

    void log(Map<String, Object> payload) {
        environment.recordEvent(EventType.VIEW_EVENT, payload);
    }
}
