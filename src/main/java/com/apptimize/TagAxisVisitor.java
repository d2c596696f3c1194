package com.apptimize;

/** Walks a config tree and gives the name of every filter to the collector; never stops the walk. */
class TagAxisVisitor implements NodePredicate {
    private final TagAxisCollector collector;

    TagAxisVisitor(TagAxisCollector collector) {
        this.collector = collector;
    }

    @Override
    public boolean test(FilterRule node) {
        if (node instanceof FilterSpec) {
            collector.add(((FilterSpec) node).name);
        }
        for (FilterRule child : node.getChildren()) {
            child.matches(this);
        }
        return false;
    }
}
