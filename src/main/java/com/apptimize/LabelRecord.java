/*
 * A Record whose context, attributes, delay, interval and label are read from a LabelBuilder once,
 * in the constructor.
 */
package com.apptimize;

import java.util.Map;

/** The record LabelBuilder builds. */
public class LabelRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;
    final String label;

    LabelRecord(LabelBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
        // The label comes through LabelBuilder's static accessor, not through a getter.
        label = LabelBuilder.labelOf(builder);
    }
}
