package com.apptimize;

import org.json.JSONObject;

/** Takes the snapshots and loaded data of a {@link Client}. */
interface SnapshotHandler {
    void handle(JSONObject snapshot);
}
