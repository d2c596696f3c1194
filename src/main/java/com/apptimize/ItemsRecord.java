/*
 * A Record whose context, attributes, delay and interval are read from an ItemsBuilder once, in
 * the constructor.
 */
package com.apptimize;

import java.util.Map;

/** The record ItemsBuilder builds. */
public class ItemsRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    ItemsRecord(ItemsBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
