package com.apptimize;

/**
 * Keeps the walk out of nodes that are not taken and of rule nodes whose conditions fail, unless the node's own id
 * was asked for. The next visitor sees only the nodes let through.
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
        return actionHolder.getResult()
                && (!(node instanceof Rule) || stateFilter.getResult() || (node instanceof Identifiable && idFilter.evaluate()))
                && super.visit(node);
    }
}
