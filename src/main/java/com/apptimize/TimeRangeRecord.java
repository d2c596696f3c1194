/*
 * The four final fields take the builder's context, attributes, delay and interval at construction
 * and are not read from the builder again.
 */
package com.apptimize;

import java.util.Map;

/** The record TimeRangeBuilder builds. */
public class TimeRangeRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    TimeRangeRecord(TimeRangeBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
