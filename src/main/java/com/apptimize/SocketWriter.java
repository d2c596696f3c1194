/*
 * Speaks the websocket protocol over a plain TCP socket. connect starts a daemon reader thread
 * that runs run: it sends the upgrade request, checks the server's accept header, publishes the
 * socket under lock, reports onConnect and then reads frames until a close frame or an error.
 * Outgoing frames are built by frame and queued on a single-thread writer, so they leave in call
 * order; pongs, the close frame and CloseTask share that queue. The socket field, guarded by lock,
 * is set only between a passed handshake and the end of the session, and ended marks that the
 * session is over.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small RFC 6455 websocket client over a plain Socket: text frames out (masked), text/ping/close in. */
class SocketWriter implements Runnable {
    /** What the websocket reports back. */
    interface Handler {
        void onConnect();

        void onMessage(String text);

        /**
         * Gets the peer's close code, or 1005 when the close frame carries none.
         */
        void onDisconnect(int code);

        void onError(Exception e);
    }

    /**
     * Fixed suffix from the websocket standard; the server must answer with base64(SHA-1(key +
     * GUID)).
     */
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * One source for both the handshake nonce and every frame mask.
     */
    private static final SecureRandom random = new SecureRandom();

    final Object lock = new Object();
    final Handler handler;
    /**
     * Holds the connected socket only after the handshake passes; it is cleared when run ends or
     * when CloseTask runs.
     */
    Socket socket;
    /** Set when the session ends, closed or failed: a new one is needed. */
    volatile boolean ended;
    private final URI uri;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    SocketWriter(URI uri, Handler handler) {
        this.uri = uri;
        this.handler = handler;
    }

    void connect() {
        // A daemon thread, so a reader blocked on the socket does not keep the JVM from exiting.
        Thread reader = new Thread(this, SocketWriter.class.getSimpleName());
        reader.setDaemon(true);
        reader.start();
    }

    void send(String text) {
        // Opcode 1 is a text frame; the frame is built on the calling thread but written in queue
        // order.
        writer.execute(new FrameWriteTask(this, frame(1, text.getBytes(StandardCharsets.UTF_8))));
    }

    void disconnect() {
        // Opcode 8 is close; the two payload bytes are the status code, big-endian: (3 << 8) | 232
        // = 1000.
        writer.execute(new FrameWriteTask(this, frame(8, new byte[]{3, (byte) 232})));
        writer.execute(new CloseTask());
        // After shutdown the executor rejects new tasks, so send and disconnect can't be used
        // again on this object; tasks already queued still run.
        writer.shutdown();
    }

    /** Handshake, then reads frames until the connection closes. */
    @Override
    public void run() {
        Socket s = null;
        try {
            // A URI with no port gives -1, which falls back to 80.
            s = new Socket(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort());
            // 16 random bytes, which base64-encode to a 24-character Sec-WebSocket-Key.
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            String key = Base64.getEncoder().encodeToString(nonce);
            // An empty or missing path is sent as "/".
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + "\r\nUpgrade: websocket\r\n"
                    + "Connection: Upgrade\r\nSec-WebSocket-Key: " + key + "\r\nSec-WebSocket-Version: 13\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            String status = readLine(in);
            // The accept value the server must echo back, computed from the same key.
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.UTF_8)));
            boolean accepted = false;
            // Headers are read up to the blank line; the header name is matched
            // case-insensitively, and its value must end with the expected accept.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                accepted |= line.toLowerCase().startsWith("sec-websocket-accept:") && line.endsWith(accept);
            }
            // Anything other than a 101 status with a matching accept header fails the handshake
            // through the catch below.
            if (!status.contains(" 101") || !accepted) {
                throw new IOException(status);
            }
            // Published only after the handshake and under lock, so CloseTask sees either no
            // socket or a connected one.
            synchronized (lock) {
                socket = s;
            }
            handler.onConnect();
            readFrames(in);
        } catch (Exception e) {
            // A failed connect, a failed handshake or any failed read, including the server
            // dropping the stream without a close frame, ends the session and goes to onError.
            ended = true;
            handler.onError(e);
        } finally {
            // Runs on every exit, including after a close frame, so the socket is always cleared
            // and closed.
            synchronized (lock) {
                socket = null;
            }
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true) {
            int head = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            // The low 7 bits give the length: 126 means a 16-bit length follows, and 127 means a
            // 64-bit one. For example, second byte 0x7E reads the next two bytes as the length.
            long length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            // The high bit of the second byte means a 4-byte mask follows.
            if ((second & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            // The length is cast to int, so the whole payload is held in one array.
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; mask != null && i < payload.length; i++) {
                // Unmasking XORs byte i with mask[i % 4], the same step frame uses to mask.
                payload[i] ^= mask[i % 4];
            }
            int opcode = head & 0x0f;
            if (opcode == 8) {
                ended = true;
                // The code is the first two payload bytes, big-endian: 0x03 0xE8 gives 1000.
                handler.onDisconnect(payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1005);
                return;
            } else if (opcode == 9) {
                // A ping is answered with a pong (opcode 10) carrying the same payload, queued
                // behind any pending writes.
                writer.execute(new FrameWriteTask(this, frame(10, payload)));
            } else if (opcode == 0 || opcode == 1) {
                // Text and continuation payloads add up until a frame with the FIN bit arrives: a
                // text frame "ab" followed by a final continuation "c" delivers "abc". Other
                // opcodes, such as binary or pong, are dropped.
                text.write(payload);
                if ((head & 0x80) != 0) {
                    handler.onMessage(new String(text.toByteArray(), StandardCharsets.UTF_8));
                    text.reset();
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads one byte at a time, so no bytes past the headers are consumed; carriage returns
        // are dropped, and end of stream throws with the partial line.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException(line.toString());
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** A final, masked client frame. */
    static byte[] frame(int opcode, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The FIN bit is set and the opcode sits in the low bits, so outgoing messages are never
        // fragmented.
        out.write(0x80 | opcode);
        // The mask bit 0x80 is always set because client frames must be masked; for example, 300
        // bytes writes 0xFE, then 0x01 0x2C.
        if (payload.length < 126) {
            out.write(0x80 | payload.length);
        } else if (payload.length < 65536) {
            out.write(0x80 | 126);
            out.write(payload.length >> 8);
            out.write(payload.length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                // Eight length bytes, most significant first.
                out.write((int) ((long) payload.length >> shift));
            }
        }
        byte[] mask = new byte[4];
        // A fresh random mask for every frame.
        random.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < payload.length; i++) {
            out.write(payload[i] ^ mask[i % 4]);
        }
        return out.toByteArray();
    }

    /** Closes the socket after the frames queued before it. */
    private class CloseTask extends Task {
        @Override
        public void run() {
            // Runs under lock, so it does not race the reader publishing or clearing the socket;
            // the field is cleared even when close throws.
            synchronized (lock) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    handler.onError(e);
                }
                socket = null;
            }
        }
    }
}
