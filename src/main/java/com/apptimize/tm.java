package com.apptimize;

/** Republishes the dynamic variables to the dashboard through the channel's config listeners. */
class tm {
    private final hp config;

    tm(hp config) {
        this.config = config;
    }

    void m() {
        config.v();
    }
}
