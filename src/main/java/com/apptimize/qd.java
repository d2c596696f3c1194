package com.apptimize;

import org.json.JSONObject;

class qd extends q9 {

    private JSONObject a;

    private qd(JSONObject json) {
        this.a = json;
    }

    @Override
    public JSONObject a() {
        return a;
    }

    qd(JSONObject json, n1 marker) {
        this(json);
    }

}
