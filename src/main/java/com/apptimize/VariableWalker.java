package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a config tree depth first: on each node the filters of its type are entered, the visitor sees the node,
 * then the children are walked if the visitor allows, and the filters are left again.
 */
class VariableWalker {
    private final CompositeVisitor visitor;
    private final List<TypeConverter<?, ?>> filters = new ArrayList<TypeConverter<?, ?>>();

    VariableWalker(CompositeVisitor visitor) {
        this.visitor = visitor;
    }

    VariableWalker addFilter(TypeConverter<?, ?> filter) {
        filters.add(filter);
        return this;
    }

    void walk(FilterRule node) {
        List<TypeConverter<?, ?>> entered = new ArrayList<TypeConverter<?, ?>>();
        for (TypeConverter<?, ?> filter : filters) {
            if (filter.enter(node)) {
                entered.add(filter);
            }
        }
        if (visitor.visit(node) && node.getChildren() != null) {
            for (FilterRule child : node.getChildren()) {
                walk(child);
            }
        }
        for (int i = entered.size() - 1; i >= 0; i--) {
            entered.get(i).leave();
        }
    }
}
