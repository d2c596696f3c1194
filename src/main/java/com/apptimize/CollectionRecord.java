/*
 * The record a CollectionBuilder builds: the constructor reads the builder's context, attributes,
 * delay and interval into these fields once.
 */
package com.apptimize;

import java.util.Map;

/** The record CollectionBuilder builds. */
public class CollectionRecord extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;

    CollectionRecord(CollectionBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
    }
}
