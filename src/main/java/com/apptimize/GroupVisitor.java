package com.apptimize;

/**
 * Keeps the walk out of nodes that are not taken or whose conditions fail; a node whose id was asked for skips its
 * conditions. The next visitor sees only the nodes let through.
 */
class GroupVisitor extends CompositeVisitor {
    StateWrapper stateFilter;
    IdSetFilter idFilter;
    ActionHolder actionHolder;

    GroupVisitor(CompositeVisitor next) {
        super(next, null);
    }

    @Override
    boolean visit(FilterRule node) {
        return actionHolder.getResult() && (stateFilter.getResult() || idFilter.evaluate()) && super.visit(node);
    }
}
