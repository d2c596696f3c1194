package com.apptimize;

import java.util.Collections;
import java.util.Map;

/** The source of a snapshot the dashboard channel builds: it carries no attributes. */
class EmptySnapshotSource implements SnapshotSource {
    static SnapshotSource create() {
        return new EmptySnapshotSource();
    }

    @Override
    public Map<String, Object> getAttributes() {
        return Collections.emptyMap();
    }
}
