package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/** The dashboard transport: one websocket session for the channel, opened and closed by MessageChannel. */
class sf implements SocketWriter.Handler {
    private final String channelId;
    private final mf provider;
    private final ad handler;
    private SocketWriter client;
    private boolean open;

    sf(String channelId, mf provider, ad handler, ExperimentRuntime context) {
        this.channelId = channelId;
        this.provider = provider;
        this.handler = handler;
    }

    /** Connects, unless connected or connecting already or no endpoint is set. */
    synchronized void e() {
        if (client != null && !client.ended || provider.a().isEmpty()) {
            return;
        }
        client = new SocketWriter(URI.create(provider.a() + "/" + channelId), this);
        client.connect();
    }

    /** Closes the session. */
    synchronized void c() {
        if (client != null) {
            client.disconnect();
        }
        client = null;
        open = false;
    }

    /** Drops the session after a bad or closing message and opens a new one. */
    synchronized void h() {
        c();
        e();
    }

    synchronized boolean i() {
        return open;
    }

    /** The endpoint in use. */
    Object j() {
        return provider.a();
    }

    synchronized void a(JSONObject message) {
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
            handler.a(new JSONObject(text));
        } catch (JSONException e) {
            SdkLogger.warning(MessageChannel.TAG, text, e);
            h();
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
