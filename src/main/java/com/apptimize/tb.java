package com.apptimize;

import java.util.Collections;
import java.util.Map;

/** The source of a snapshot the dashboard channel builds: it carries no attributes. */
class tb implements SnapshotSource {
    static SnapshotSource a() {
        return new tb();
    }

    @Override
    public Map<String, Object> getAttributes() {
        return Collections.emptyMap();
    }
}
