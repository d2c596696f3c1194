package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the names of the flags whose conditions, and those of the rule nodes above them, pass. */
class FilterCollector extends CompositeVisitor {
    IdSetFilter idFilter;
    StateWrapper stateFilter;
    final Set<String> names = new HashSet<String>();

    FilterCollector() {
        super(null, null);
    }

    @Override
    boolean visit(FilterRule node) {
        boolean on = !(node instanceof Rule) || stateFilter.getResult() || (node instanceof Identifiable && idFilter.evaluate());
        if (on && node instanceof FilterSpec) {
            names.add(((FilterSpec) node).name);
        }
        return on;
    }
}
