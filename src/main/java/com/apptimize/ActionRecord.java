/*
 * Reads the builder's context, attributes, delay and interval once, in the constructor; the
 * attributes map is kept exactly as the builder's getter returned it.
 */
package com.apptimize;

import java.util.Map;

/** The record ActionBuilder builds. */
public class ActionRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    ActionRecord(ActionBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
