package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a visual variant sets on one view: its property overrides, its typed rules and the events logged when it
 * is applied, plus the snapshots of the views below it, by path component.
 */
class Snapshot {
    private static final Snapshot EMPTY = new Snapshot(null, Collections.<PropertyRule>emptyList(),
            Collections.<ViewRule>emptyList(), Collections.<Event>emptyList(), Collections.<Component, Snapshot>emptyMap());

    private final Integer revision;
    private final List<PropertyRule> properties;
    private final List<ViewRule> rules;
    private final List<Event> events;
    private final Map<Component, Snapshot> children;

    Snapshot(Integer revision, List<PropertyRule> properties, List<ViewRule> rules, List<Event> events,
             Map<Component, Snapshot> children) {
        this.revision = revision;
        this.properties = properties;
        this.rules = rules;
        this.events = events;
        this.children = new HashMap<>(children);
    }

    static Snapshot empty() {
        return EMPTY;
    }

    /**
     * A view's snapshot read from JSON in the form the hierarchy report writes a view (ViewTracker's keys): its
     * actions are the property overrides and its child views are read by path (class and index). Those keys are
     * hidden strings, so a view whose class can't be read is left out.
     */
    static Snapshot read(JSONArray actions, JSONArray views) {
        List<PropertyRule> properties = new ArrayList<>();
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null) {
                properties.add(new PropertyRule(action.optString(ViewTracker.STRINGS[0]),
                        action.opt(ViewTracker.STRINGS[2])));
            }
        }
        Map<Component, Snapshot> children = new HashMap<>();
        for (int i = 0; views != null && i < views.length(); i++) {
            JSONObject view = views.optJSONObject(i);
            try {
                Class<?> type = Class.forName(view == null ? "" : view.optString(ViewTracker.STRINGS[5]));
                children.put(ComponentFactory.create(type, ViewTracker.STRINGS[16], i),
                        read(view.optJSONArray(ViewTracker.STRINGS[20]), view.optJSONArray(ViewTracker.STRINGS[21])));
            } catch (ClassNotFoundException e) {
                SdkLogger.verboseTagged(ViewTracker.TAG, String.valueOf(e));
            }
        }
        return new Snapshot(null, properties, Collections.<ViewRule>emptyList(), Collections.<Event>emptyList(),
                children);
    }

    boolean isEmpty() {
        return properties.isEmpty() && rules.isEmpty() && events.isEmpty() && children.isEmpty();
    }

    List<Event> getEvents() {
        return events;
    }

    List<PropertyRule> getProperties() {
        return properties;
    }

    List<ViewRule> getRules() {
        return rules;
    }

    Integer getRevision() {
        return revision;
    }

    /** The snapshot of the child view at {@code path}; empty if the variant sets nothing there. */
    Snapshot resolve(Component path, ViewContext context) {
        Snapshot child = children.get(path);
        return child == null ? EMPTY : child;
    }
}
