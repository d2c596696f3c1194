package com.apptimize;

/** Tells the dashboard transport where to connect. */
class EndpointProvider {
    private final String endpoint;

    EndpointProvider(String endpoint) {
        this.endpoint = endpoint;
    }

    String getEndpoint() {
        return endpoint;
    }
}
