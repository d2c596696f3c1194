package com.apptimize;

import org.json.JSONObject;

/** Hands the dashboard's messages to the channel. */
class ad {
    final MessageChannel outer;

    ad(MessageChannel outer) {
        this.outer = outer;
    }

    void a(JSONObject message) {
        outer.handleMessage(message, outer.context);
    }
}
