package com.apptimize;

/** Tells the dashboard transport where to connect. */
class mf {
    private final String endpoint;

    mf(String endpoint) {
        this.endpoint = endpoint;
    }

    String a() {
        return endpoint;
    }
}
