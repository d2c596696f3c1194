/*
 * Takes its context, attributes, delay and interval from the builder's getters in one pass when
 * the record is built.
 */
package com.apptimize;

import java.util.Map;

/** The record TitledBuilder builds. */
public class TitledRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    TitledRecord(TitledBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
