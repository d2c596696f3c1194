package com.apptimize;

/** Walks a config tree and gives the name of every filter to the collector; never stops the walk. */
class oa implements NodePredicate {
    private final o3 collector;

    oa(o3 collector) {
        this.collector = collector;
    }

    @Override
    public boolean test(FilterRule node) {
        if (node instanceof FilterSpec) {
            collector.a(((FilterSpec) node).name);
        }
        for (FilterRule child : node.getChildren()) {
            child.matches(this);
        }
        return false;
    }
}
