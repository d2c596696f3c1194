package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
