package com.apptimize;

import java.util.Map;

/**
 * The source a state snapshot was taken from.
 */
public interface SnapshotSource {
    Map<String, Object> getAttributes();
}
