/*
 * When the registry loads, parses the stored string as JSON, turns it into a map and applies that
 * map to the refresher.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads the stored record into a {@link ConfigRefresher} when its registry starts. */
class ConfigLoadListener implements ListenerRegistry.Listener {
    private final ConfigRefresher refresher;
    private final ExperimentRuntime config;

    ConfigLoadListener(ConfigRefresher refresher, ExperimentRuntime config) {
        this.refresher = refresher;
        this.config = config;
    }

    @Override
    public void load(String stored) {
        try {
            refresher.applyConfig(JsonUtils.toMap(new JSONObject(stored)));
        } catch (JSONException e) {
            config.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
        }
    }
}
