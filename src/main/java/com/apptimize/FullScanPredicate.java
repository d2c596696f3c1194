package com.apptimize;

/**
 * Walks the whole config tree depth-first, showing every node to the inner predicate.
 */
class FullScanPredicate implements NodePredicate {
    private final NodePredicate inner;

    FullScanPredicate(NodePredicate inner) {
        this.inner = inner;
    }

    @Override
    public boolean test(FilterRule node) {
        inner.test(node);
        for (FilterRule child : node.getChildren()) {
            child.matches(this);
        }
        return false;
    }
}
