package com.apptimize;

import java.util.Map;

/** The record LabelBuilder builds. */
public class LabelRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    LabelRecord(LabelBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
