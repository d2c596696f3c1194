package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the names of flags whose conditions pass, or whose id was asked for. */
class FilterCollector extends CompositeVisitor {
    IdSetFilter idFilter;
    StateWrapper stateFilter;
    final Set<String> names = new HashSet<String>();

    FilterCollector() {
        super(null, null);
    }

    @Override
    boolean visit(FilterRule node) {
        boolean on = stateFilter.getResult() || idFilter.evaluate();
        if (on && node instanceof FilterSpec) {
            names.add(((FilterSpec) node).name);
        }
        return on;
    }
}
