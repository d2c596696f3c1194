/*
 * Callbacks a request reports to: raw bytes, text, error codes with messages, exceptions and
 * completion.
 */
package com.apptimize;

public interface ResponseListener {
    void onData(byte[] data);

    void onMessage(String message);

    void onError(int code, String message);

    void onFailure(Exception e);

    void onComplete();
}
