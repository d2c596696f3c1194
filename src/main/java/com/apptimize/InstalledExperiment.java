package com.apptimize;

import java.util.Collections;
import java.util.List;

/** An experiment of an opened test installation: its config node and when the user was placed in it. */
class InstalledExperiment {
    final ConfigNode node;
    private final Long placed;

    InstalledExperiment(ConfigNode node, Long placed) {
        this.node = node;
        this.placed = placed;
    }

    /** The experiments of a record: its node, placed at the record's time. */
    static List<InstalledExperiment> fromRecord(Record record) {
        return Collections.singletonList(new InstalledExperiment(record.getNode(), record.timestamp));
    }

    Long getPlaced() {
        return placed;
    }
}
