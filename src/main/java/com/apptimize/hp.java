package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user state: config processing takes it and the dashboard channel reads and sends it, with the tag groups of
 * the start's qh. A test installation opened by the dashboard is stored as the current config record.
 */
class hp {
    private final List<a3> listeners = new ArrayList<>();
    private final StateSnapshot state = new StateSnapshot(null, Collections.<String, Object>emptyMap(),
            Collections.<String, Object>emptyMap(), Collections.<String, Boolean>emptyMap(),
            Collections.<Map<String, Object>>emptyList(), Collections.<String, Set<String>>emptyMap(), tb.a(), 0);
    private final ConfigRefresher records;
    private final qh tagGroups;

    hp(ConfigRefresher records, qh tagGroups) {
        this.records = records;
        this.tagGroups = tagGroups;
    }

    /** The user state with the current tag groups. */
    synchronized StateSnapshot state() {
        return state.withGroups(tagGroups.g());
    }

    synchronized void a(a3 listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that the config changed. */
    void v() {
        List<a3> all;
        synchronized (this) {
            all = new ArrayList<>(listeners);
        }
        for (a3 listener : all) {
            listener.a();
        }
    }

    /** A test installation sent by the dashboard was opened: it is the config record now, and the config changed. */
    void a(Record record) {
        records.setState(record);
        v();
    }

    synchronized AttributeSource k() {
        return state.getIdentity();
    }

    synchronized Map<String, Object> o() {
        return state.getSettings();
    }

    synchronized Map<String, Object> r() {
        return state.getOverrides();
    }

    synchronized Map<String, Boolean> i() {
        return state.getFlags();
    }

    synchronized List<Map<String, Object>> p() {
        return state.getVariants();
    }

    synchronized Map<String, Set<String>> z() {
        return tagGroups.g();
    }

    /** The state's section r8.b(): the settings. */
    synchronized Map<String, Object> a(int section) {
        return state.getSettings();
    }
}
