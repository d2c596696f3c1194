package com.apptimize;

/** Kinds of SDK events recorded through Environment; each name is what goes to the event sink. */
enum EventType {
    LOG,
    SESSION_UPDATE,
    CHECKSUM_MISMATCH,
    VALUE_MISMATCH,
    CONFIG_ERROR,
    CONFIG_SNAPSHOT,
    GATING,
    JSON_ERROR,
    PARSE_FAILURE,
    UNSUPPORTED_DEVICE,
    CERTIFICATE,
    VIEW_EVENT;

    String getName() {
        return name();
    }
}
