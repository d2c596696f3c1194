/*
 * Writes RecordSync's current snapshot as JSON text for the listener registry. On a JSON error it
 * logs, reports JSON_ERROR to the environment and returns null instead of text.
 */
package com.apptimize;

import org.json.JSONException;

/** Gives RecordSync's snapshot to store. */
class TimerListener implements ListenerRegistry.Listener {
    final RecordSync sync;
    final ExperimentRuntime context;

    TimerListener(RecordSync sync, ExperimentRuntime context) {
        this.sync = sync;
        this.context = context;
    }

    @Override
    public String save() {
        try {
            return sync.getSnapshot().toJson().toString();
        } catch (JSONException e) {
            SdkLogger.warning(RecordSync.tag, e.getMessage());
            context.getEnvironment().recordError(EventType.JSON_ERROR, e);
            return null;
        }
    }
}
