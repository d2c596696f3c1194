/*
 * A JsonPayload that returns the JSON object it was built with.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonPayloadHolder extends JsonPayload {

    private JSONObject json;

    private JsonPayloadHolder(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    /**
     * The marker argument is ignored; it only sets this constructor apart from the private one.
     */
    JsonPayloadHolder(JSONObject json, JsonPayloadToken marker) {
        this(json);
    }

}
