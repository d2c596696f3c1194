package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger of an experiment config; its filter holds the conditions it fires on.
 */
class Trigger {
    final FilterSpec filter;

    Trigger(FilterSpec filter) {
        this.filter = filter;
    }

    static Trigger fromJson(JSONObject json) throws JSONException {
        return new Trigger(FilterSpec.fromJson(json, null));
    }

    JSONObject toJson() throws JSONException {
        return filter.toJsonObject();
    }
}
