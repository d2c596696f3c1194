package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the tag-group axes that a config's filters name and the snapshot has. */
class TagAxisCollector {
    private final StateSnapshot snapshot;
    private final Set<String> axes = new HashSet<>();

    TagAxisCollector(StateSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    void add(String axis) {
        if (snapshot.getGroups().containsKey(axis)) {
            axes.add(axis);
        }
    }

    static Set<String> axesOf(TagAxisCollector collector) {
        return collector.axes;
    }
}
