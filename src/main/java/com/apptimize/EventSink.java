package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Where events and the latest config end: keeps them and reports the config's variants to the controller. */
class EventSink {
    static final String TAG = EventSink.class.getSimpleName();

    final ExperimentController observer;
    /** The latest data of each recorded event, by event name. */
    final Map<String, Map<String, Object>> events = new HashMap<>();
    private final Map<Long, ConfigItem> variants = new LinkedHashMap<>();

    EventSink(ExperimentController observer) {
        this.observer = observer;
    }

    synchronized void record(String name, Map<String, Object> data) {
        events.put(name, data);
    }

    /** Keeps the config's variants for the user; if asked, reports them on the worker. */
    void save(Event2 event, String user, String info, boolean report) {
        synchronized (this) {
            variants.clear();
            for (ConfigItem item : event.collectItems()) {
                variants.put(item.variant.getId(), item);
            }
        }
        if (report) {
            TaskQueue.submit(new LogDebugTask(this, user));
        }
    }

    synchronized Collection<Long> variantIds() {
        return new ArrayList<>(variants.keySet());
    }

    static Object variantFor(EventSink sink, Long id) {
        synchronized (sink) {
            return sink.variants.get(id);
        }
    }
}
