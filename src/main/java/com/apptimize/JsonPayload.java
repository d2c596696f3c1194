package com.apptimize;

import org.json.JSONObject;

/** A JSON payload holder. */
abstract class JsonPayload {
    public abstract JSONObject getJson();
}
