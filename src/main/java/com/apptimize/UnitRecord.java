/*
 * Reads the context, attributes, delay and interval from a UnitBuilder once, when the record is
 * constructed, and keeps them in final fields.
 */
package com.apptimize;

import java.util.Map;

/** The record UnitBuilder builds. */
public class UnitRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    UnitRecord(UnitBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
