package com.apptimize;

import org.json.JSONObject;

/** A data error from the transport: the update is skipped. */
class ErrorTask extends Task {
    final ForwardingListener outer;
    final JSONObject message;

    ErrorTask(ForwardingListener outer, JSONObject message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        outer.client.listener.onUpdateSkipped();
    }
}
