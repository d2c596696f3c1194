package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An experiment as sent to the dashboard. Its key names are hidden like the library's other strings, so "". */
class ExperimentJson extends JSONObject {
    private static final String KEY = "";

    ExperimentJson(MessageChannel channel, Long placed, InstalledExperiment experiment, StateSnapshot snapshot) throws JSONException {
        put(KEY, placed);
        put(KEY, experiment.node == null ? null : new JSONArray(experiment.node.getKeys()));
        put(KEY, snapshot.getVersion());
    }
}
