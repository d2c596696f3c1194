package com.apptimize;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in: a loopback websocket server on 127.0.0.1 in place of the dashboard's server, for tests only. It queues
 * the text frames it receives and lets a test push messages to the connected client.
 */
public class DashboardServer extends WebSocketServer {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final BlockingQueue<String> paths = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public DashboardServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server and returns its ws:// address. */
    String begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return "ws://127.0.0.1:" + getPort();
    }

    /** The path of the next client that connects, or null after the timeout. */
    String awaitClient(long millis) throws InterruptedException {
        return paths.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** The next text frame received, or null after the timeout. */
    String awaitMessage(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Sends a text frame to every connected client. */
    void push(String text) {
        broadcast(text);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        paths.add(handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
