package com.apptimize;

import org.json.JSONObject;

/** Receives the transport events of a {@link Client}. */
interface ClientListener {
    void onEvent(JSONObject event);

    void onUpdateSkipped();

    void onFinished();

    void onStart();
}
