package com.apptimize;

/**
 * Visits the nodes of a config tree walk. The base runs two visitors in turn and stops at the first that keeps the
 * walk out of the node's children.
 */
class CompositeVisitor {
    private final CompositeVisitor first;
    private final CompositeVisitor second;

    CompositeVisitor(CompositeVisitor first, CompositeVisitor second) {
        this.first = first;
        this.second = second;
    }

    /** @return whether the walk goes on into the children of {@code node} */
    boolean visit(FilterRule node) {
        return (first == null || first.visit(node)) && (second == null || second.visit(node));
    }
}
