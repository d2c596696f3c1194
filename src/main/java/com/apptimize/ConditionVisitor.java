package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the taken experiments and variants give: the experiment ids, the enrolment of each chosen variant
 * (an enrolment the user already has in that variant is kept, with its metrics), and the variables (name to the
 * variant that set it) and flag items inside the chosen variants.
 */
class ConditionVisitor extends CompositeVisitor {
    private final Map<Long, ConfigItem> items;
    private final Map<Long, ConfigItem> kept;
    private final Set<Long> participated;
    private final Map<String, Variable> variables;
    private final Map<String, Long> variantIds;
    private final List<ItemConverter> converters;
    IdentityConverter converter;
    ActionHolder actionHolder;

    ConditionVisitor(Map<Long, ConfigItem> items, Map<Long, ConfigItem> kept, Set<Long> participated, Map<String, Variable> variables, Map<String, Long> variantIds, List<ItemConverter> converters, ExperimentRuntime config) {
        super(null, null);
        this.items = items;
        this.kept = kept;
        this.participated = participated;
        this.variables = variables;
        this.variantIds = variantIds;
        this.converters = converters;
    }

    @Override
    boolean visit(FilterRule node) {
        if (!actionHolder.getResult()) {
            return false;
        }
        ConvertibleValue variant = converter.getResult();
        if (node instanceof Variable && variant instanceof Identifiable) {
            Variable variable = (Variable) node;
            variables.put(variable.getName(), variable);
            variantIds.put(variable.getName(), ((Identifiable) variant).getId());
        } else if (node instanceof ItemConverter && variant != null) {
            converters.add((ItemConverter) node);
        } else if (node instanceof ConfigItem) {
            ConfigItem item = (ConfigItem) node;
            ConfigItem old = items.get(item.record.getKey());
            kept.put(item.record.getKey(), old != null && old.variant.getId() == item.variant.getId() ? old : item);
        } else if (node instanceof Identifiable && !(node instanceof ConvertibleValue)) {
            participated.add(((Identifiable) node).getId());
        }
        return true;
    }
}
