/*
 * Serializes the refresher's current record to a JSON string for its registry to store.
 */
package com.apptimize;

import org.json.JSONException;

/** Gives the current record of a {@link ConfigRefresher} to its registry to store. */
class ConfigUpdateListener implements ListenerRegistry.Listener {
    private final ConfigRefresher refresher;
    private final ExperimentRuntime config;

    ConfigUpdateListener(ConfigRefresher refresher, ExperimentRuntime config) {
        this.refresher = refresher;
        this.config = config;
    }

    @Override
    public String save() {
        Record record = refresher.getState();
        try {
            // A null record gives null, and so does a record whose toJson throws; that failure is
            // also recorded as a CONFIG_ERROR.
            return record == null ? null : record.toJson().toString();
        } catch (JSONException e) {
            config.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
            return null;
        }
    }
}
