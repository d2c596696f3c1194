/*
 * A Record built from a RequestBuilder: the constructor copies the builder's context, attributes,
 * delay, interval, maximum count, ids and params into final fields. The Record part comes from its
 * no-argument constructor, so it has no config node.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The record a RequestBuilder builds. */
public class Request extends Record {
    final BuildContext context;
    final Map<String, Object> attributes;
    final long delay;
    final long interval;
    final int maxCount;
    final Set<Long> ids;
    final List<RequestParam> params;

    Request(RequestBuilder<?> builder) {
        context = builder.getContext();
        attributes = builder.getAttributes();
        delay = builder.getDelay();
        interval = builder.getInterval();
        maxCount = RequestBuilder.maxCountOf(builder);
        ids = RequestBuilder.idsOf(builder);
        params = RequestBuilder.paramsOf(builder);
    }
}
