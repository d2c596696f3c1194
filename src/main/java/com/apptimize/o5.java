package com.apptimize;

import java.util.Collections;
import java.util.List;

/** An experiment of an opened test installation: its config node and when the user was placed in it. */
class o5 {
    final ConfigNode node;
    private final Long placed;

    o5(ConfigNode node, Long placed) {
        this.node = node;
        this.placed = placed;
    }

    /** The experiments of a record: its node, placed at the record's time. */
    static List<o5> a(Record record) {
        return Collections.singletonList(new o5(record.getNode(), record.timestamp));
    }

    Long c() {
        return placed;
    }
}
