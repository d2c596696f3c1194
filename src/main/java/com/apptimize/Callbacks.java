/*
 * Listener of the dashboard channel: six events carry their message as a JSON object, while
 * onFinished and onStart carry nothing.
 */
package com.apptimize;

import org.json.JSONObject;

/** Events of the dashboard channel ({@link MessageChannel}'s listener). */
interface Callbacks {
    void onEventReceived(JSONObject message);

    void onUpdateSkipped(JSONObject message);

    void onFinished();

    void onDataLoaded(JSONObject message);

    void onRetry(JSONObject message);

    void onDataError(JSONObject message);

    void onSnapshot(JSONObject message);

    void onStart();
}
