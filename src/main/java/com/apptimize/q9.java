package com.apptimize;

import org.json.JSONObject;

/** A JSON payload holder. */
abstract class q9 {
    public abstract JSONObject a();
}
