package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/** The dashboard transport: one websocket session for the channel, opened and closed by MessageChannel. */
class DashboardTransport implements SocketWriter.Handler {
    private final String channelId;
    private final EndpointProvider provider;
    private final DashboardMessageHandler handler;
    private SocketWriter client;
    private boolean open;

    DashboardTransport(String channelId, EndpointProvider provider, DashboardMessageHandler handler, ExperimentRuntime context) {
        this.channelId = channelId;
        this.provider = provider;
        this.handler = handler;
    }

    /** Connects, unless connected or connecting already or no endpoint is set. */
    synchronized void connect() {
        if (client != null && !client.ended || provider.getEndpoint().isEmpty()) {
            return;
        }
        client = new SocketWriter(URI.create(provider.getEndpoint() + "/" + channelId), this);
        client.connect();
    }

    /** Closes the session. */
    synchronized void close() {
        if (client != null) {
            client.disconnect();
        }
        client = null;
        open = false;
    }

    /** Drops the session after a bad or closing message and opens a new one. */
    synchronized void reconnect() {
        close();
        connect();
    }

    synchronized boolean isOpen() {
        return open;
    }

    /** The endpoint in use. */
    Object getEndpoint() {
        return provider.getEndpoint();
    }

    synchronized void send(JSONObject message) {
        if (client != null) {
            client.send(message.toString());
        }
    }

    @Override
    public synchronized void onConnect() {
        open = true;
    }

    @Override
    public void onMessage(String text) {
        try {
            handler.handle(new JSONObject(text));
        } catch (JSONException e) {
            SdkLogger.warning(MessageChannel.TAG, text, e);
            reconnect();
        }
    }

    @Override
    public synchronized void onDisconnect(int code) {
        open = false;
    }

    @Override
    public synchronized void onError(Exception e) {
        SdkLogger.warning(MessageChannel.TAG, String.valueOf(e), e);
        open = false;
    }
}
