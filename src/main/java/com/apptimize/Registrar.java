package com.apptimize;

/** Takes {@link ActivityListener}s (MessageChannel registers its ForegroundListener here). */
public interface Registrar {
    void addListener(ActivityListener listener);
}
