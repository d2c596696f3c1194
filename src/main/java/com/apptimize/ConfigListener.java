/*
 * Registry listener that parses the stored string into a ConfigSnapshot and sets it as the sync's
 * snapshot, holding the sync's lock. If a JSONException is thrown, the error is logged as a
 * warning and recorded as a JSON_ERROR, and the snapshot already held stays.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads RecordSync's stored snapshot. */
class ConfigListener implements ListenerRegistry.Listener {
    final RecordSync sync;
    final ExperimentRuntime context;

    ConfigListener(RecordSync sync, ExperimentRuntime context) {
        this.sync = sync;
        this.context = context;
    }

    @Override
    public void load(String stored) {
        try {
            ConfigSnapshot snapshot = ConfigSnapshot.fromJson(new JSONObject(stored), context);
            synchronized (sync) {
                sync.snapshot = snapshot;
            }
        } catch (JSONException e) {
            SdkLogger.warning(RecordSync.tag, e.getMessage());
            context.getEnvironment().recordError(EventType.JSON_ERROR, e);
        }
    }
}
