package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * The variant chosen at each experiment of the walk. An experiment is an {@link Identifiable} node whose children
 * include variants ({@link ConvertibleValue} and Identifiable); the rule visitor buckets the user into one of them.
 * {@link #selected} tells whether the node just entered is on the chosen path of its parent.
 */
class ChainNode extends TypeConverter<FilterRule, FilterRule> {
    RuleVisitor ruleVisitor;
    boolean selected = true;

    ChainNode() {
        super(FilterRule.class, null);
    }

    @Override
    protected FilterRule convert(FilterRule node) {
        FilterRule parentChoice = getResult();
        selected = parentChoice == null || parentChoice == node;
        if (!(node instanceof Identifiable) || node instanceof ConvertibleValue || node.getChildren() == null) {
            return null;
        }
        List<FilterRule> variants = new ArrayList<FilterRule>();
        for (FilterRule child : node.getChildren()) {
            if (child instanceof ConvertibleValue && child instanceof Identifiable) {
                variants.add(child);
            }
        }
        if (variants.isEmpty()) {
            return null;
        }
        return variants.get(ruleVisitor.bucket(((Identifiable) node).getId(), variants.size()));
    }
}
