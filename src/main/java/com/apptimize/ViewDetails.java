package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/** The overridden properties of a tracked view with the values they had before the override. */
class ViewDetails extends JSONObject {
    ViewDetails(ViewTracker tracker, View view) {
        for (Map.Entry<OverrideKey<?, ?, ?>, Object> entry : tracker.overrides.entrySet()) {
            try {
                put(entry.getKey().getName(), JSONObject.wrap(entry.getValue()));
            } catch (org.json.JSONException e) {
                SdkLogger.verboseTagged(ViewTracker.TAG, entry.getKey().getName() + e);
            }
        }
    }
}
