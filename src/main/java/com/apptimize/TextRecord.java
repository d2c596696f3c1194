/*
 * Reads the builder's context, attributes, delay and interval once, so the record holds what those
 * getters returned when it was built.
 */
package com.apptimize;

import java.util.Map;

/** The record TextBuilder builds. */
public class TextRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    TextRecord(TextBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
