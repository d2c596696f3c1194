package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the default variables and flag items: those outside any variant whose conditions pass. A default comes
 * from no variant, so it gets no entry in the name-to-variant map.
 */
class VariableVisitor extends CompositeVisitor {
    private final Map<String, Variable> variables;
    private final List<ItemConverter> converters;
    TriggerHolder triggerHolder;
    StateWrapper stateFilter;

    VariableVisitor(Map<String, Variable> variables, Map<String, Long> variantIds, List<ItemConverter> converters, ExperimentRuntime config) {
        super(null, null);
        this.variables = variables;
        this.converters = converters;
    }

    @Override
    boolean visit(FilterRule node) {
        if ((node instanceof Rule && !stateFilter.getResult()) || triggerHolder.getResult()) {
            return false;
        }
        if (node instanceof Variable) {
            variables.put(((Variable) node).getName(), (Variable) node);
        } else if (node instanceof ItemConverter) {
            converters.add((ItemConverter) node);
        }
        return true;
    }
}
