/*
 * Fetches a request's URL over HTTP and hands the response stream to the request's own parser; it
 * also reads a whole stream into a JSON array.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/** Runs JsonRequests over HTTP. */
class Fetcher {
    static final String TAG = Fetcher.class.getSimpleName();
    static boolean bypassFlag;
    final Random random = new Random();

    <T> T fetch(JsonRequest<T> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 OK fails the fetch with an IOException that names the URL
            // and the code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(request.url + " " + code);
            }
            InputStream stream = connection.getInputStream();
            try {
                return request.parse(stream);
            } finally {
                stream.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The stream's JSON array, or null if it can't be read. */
    JSONArray readJsonArray(InputStream stream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            // Chunks are gathered before decoding as UTF-8, so multi-byte characters split across
            // reads stay whole.
            return new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            SdkLogger.exception(TAG, e.toString(), e);
            return null;
        }
    }
}
