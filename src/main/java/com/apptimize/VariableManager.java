package com.apptimize;

/** Republishes the dynamic variables to the dashboard through the channel's config listeners. */
class VariableManager {
    private final UserState config;

    VariableManager(UserState config) {
        this.config = config;
    }

    void republish() {
        config.notifyChanged();
    }
}
