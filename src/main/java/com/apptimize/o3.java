package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the tag-group axes that a config's filters name and the snapshot has. */
class o3 {
    private final StateSnapshot snapshot;
    private final Set<String> axes = new HashSet<>();

    o3(StateSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    void a(String axis) {
        if (snapshot.getGroups().containsKey(axis)) {
            axes.add(axis);
        }
    }

    static Set<String> _access$300(o3 collector) {
        return collector.axes;
    }
}
