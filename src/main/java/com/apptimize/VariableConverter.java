package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a {@link Variable} from its JSON form {@code {name: value}}. */
class VariableConverter {
    static Object convert(JSONObject json, ExperimentRuntime context) throws JSONException {
        String name = json.keys().next();
        return new Variable(name, json.get(name));
    }
}
