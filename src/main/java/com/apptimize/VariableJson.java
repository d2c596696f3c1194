package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A dynamic variable as sent to the dashboard. Its key names are hidden like the library's other strings, so "". */
class VariableJson extends JSONObject {
    private static final String KEY = "";

    VariableJson(MessageChannel channel, ApptimizeVar<?> var, String type, Object value) throws JSONException {
        put(KEY, ApptimizeVarInternals.getKey(var));
        put(KEY, type);
        put(KEY, value);
    }
}
