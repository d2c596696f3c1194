/*
 * Used as a node predicate, it adds each Segment it is shown to the shared list and returns false
 * for every node.
 */
package com.apptimize;

import java.util.List;

/**
 * Gathers the segments of an Event2.
 */
class SegmentCollector implements NodePredicate {
    final Event2 event;
    private final List<Segment> segments;

    SegmentCollector(Event2 event, List<Segment> segments) {
        this.event = event;
        this.segments = segments;
    }

    @Override
    public boolean test(FilterRule node) {
        if (node instanceof Segment) {
            segments.add((Segment) node);
        }
        return false;
    }
}
