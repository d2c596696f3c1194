package com.apptimize;

import org.json.JSONObject;

/** Hands the dashboard's messages to the channel. */
class DashboardMessageHandler {
    final MessageChannel outer;

    DashboardMessageHandler(MessageChannel outer) {
        this.outer = outer;
    }

    void handle(JSONObject message) {
        outer.handleMessage(message, outer.context);
    }
}
