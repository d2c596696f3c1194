package com.apptimize;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in: a loopback HTTP server in place of the servers the SDK fetches from, for tests only.
 * GET /json/... answers the JSON array in {@link #json}; GET /img/... answers a small PNG.
 * It listens on the loopback address at a port chosen at run time; see {@link #baseUrl()}.
 */
public class StubServer {
    private final HttpServer server;
    /** The JSON array served under /json/. */
    public volatile String json = "[]";
    /** The request URIs seen, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/", exchange -> reply(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/img/", exchange -> reply(exchange, "image/png", png()));
        server.start();
    }

    /** http://127.0.0.1:port, the loopback address and the port in use. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }
}
