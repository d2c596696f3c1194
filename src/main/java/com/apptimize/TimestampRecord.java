/*
 * The builder's context, attributes, delay and interval are read once at construction; the final
 * fields keep those values from then on.
 */
package com.apptimize;

import java.util.Map;

/** The record TimestampBuilder builds. */
public class TimestampRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    TimestampRecord(TimestampBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
