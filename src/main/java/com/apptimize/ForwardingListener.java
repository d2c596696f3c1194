/*
 * Routes each transport callback to one part of the client: listener notifications, the task
 * runner, the snapshot handler or a restart. Data and error payloads are wrapped in tasks that
 * keep a reference to this listener, while the other callbacks act at once on the calling thread.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Forwards transport callbacks to the client, either directly or by handing tasks to its task runner.
 */
class ForwardingListener implements Callbacks {
    final Client client;

    ForwardingListener(Client client) {
        this.client = client;
    }

    @Override
    public void onEventReceived(JSONObject jo) {
        client.listener.onEvent(jo);
    }

    @Override
    public void onUpdateSkipped(JSONObject jo) {
        client.listener.onUpdateSkipped();
    }

    @Override
    public void onFinished() {
        client.listener.onFinished();
    }

    @Override
    public void onDataLoaded(JSONObject jo) {
        // Loaded data goes through execute, while errors below go through enqueue, so the two
        // paths use different task runner methods.
        client.taskRunner.execute(new MessageDispatchTask(this, jo));
    }

    @Override
    public void onRetry(JSONObject jo) {
        // A retry restarts the client without telling the listener.
        client.restart();
    }

    @Override
    public void onDataError(JSONObject jo) {
        client.taskRunner.enqueue(new ErrorTask(this, jo));
    }

    @Override
    public void onSnapshot(JSONObject jo) {
        client.snapshotHandler.handle(jo);
    }

    @Override
    public void onStart() {
        // Restarts the client before the listener hears of the start.
        client.restart();
        client.listener.onStart();
    }
}
