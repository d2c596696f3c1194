package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user state: config processing takes it and the dashboard channel reads and sends it, with the tag groups of
 * the start's TagManager. A test installation opened by the dashboard is stored as the current config record.
 */
class UserState {
    private final List<VariableValuesListener> listeners = new ArrayList<>();
    private final StateSnapshot state = new StateSnapshot(null, Collections.<String, Object>emptyMap(),
            Collections.<String, Object>emptyMap(), Collections.<String, Boolean>emptyMap(),
            Collections.<Map<String, Object>>emptyList(), Collections.<String, Set<String>>emptyMap(), EmptySnapshotSource.create(), 0);
    private final ConfigRefresher records;
    private final TagManager tagGroups;

    UserState(ConfigRefresher records, TagManager tagGroups) {
        this.records = records;
        this.tagGroups = tagGroups;
    }

    /** The user state with the current tag groups. */
    synchronized StateSnapshot state() {
        return state.withGroups(tagGroups.getGroups());
    }

    synchronized void addListener(VariableValuesListener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that the config changed. */
    void notifyChanged() {
        List<VariableValuesListener> all;
        synchronized (this) {
            all = new ArrayList<>(listeners);
        }
        for (VariableValuesListener listener : all) {
            listener.onConfigChanged();
        }
    }

    /** A test installation sent by the dashboard was opened: it is the config record now, and the config changed. */
    void openTestInstallation(Record record) {
        records.setState(record);
        notifyChanged();
    }

    synchronized AttributeSource getIdentity() {
        return state.getIdentity();
    }

    synchronized Map<String, Object> getSettings() {
        return state.getSettings();
    }

    synchronized Map<String, Object> getOverrides() {
        return state.getOverrides();
    }

    synchronized Map<String, Boolean> getFlags() {
        return state.getFlags();
    }

    synchronized List<Map<String, Object>> getVariants() {
        return state.getVariants();
    }

    synchronized Map<String, Set<String>> getGroups() {
        return tagGroups.getGroups();
    }

    /** The state's section DashboardSection.keys(): the settings. */
    synchronized Map<String, Object> getSection(int section) {
        return state.getSettings();
    }
}
