package com.apptimize;

/**
 * Walks a config tree depth-first and stops at the first node the inner predicate accepts.
 */
class FirstMatchPredicate implements NodePredicate {
    private final NodePredicate inner;

    FirstMatchPredicate(NodePredicate inner) {
        this.inner = inner;
    }

    @Override
    public boolean test(FilterRule node) {
        if (inner.test(node)) {
            return true;
        }
        for (FilterRule child : node.getChildren()) {
            if (child.matches(this)) {
                return true;
            }
        }
        return false;
    }
}
