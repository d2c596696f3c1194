package com.apptimize;

/** Told by the service whether the SDK should run in this process. */
interface BridgeHandler {
    void start();

    void stop();
}
