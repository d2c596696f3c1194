/*
 * A predicate that adds the condition of each ConditionSpec node it is shown to the given list,
 * and answers false for every node.
 */
package com.apptimize;

import java.util.List;

/**
 * Gathers the conditions of the condition specs of an Event2.
 */
class ConditionCollector implements NodePredicate {
    final Event2 event;
    private final List<Condition> conditions;

    ConditionCollector(Event2 event, List<Condition> conditions) {
        this.event = event;
        this.conditions = conditions;
    }

    @Override
    public boolean test(FilterRule node) {
        if (node instanceof ConditionSpec) {
            conditions.add(((ConditionSpec) node).condition);
        }
        return false;
    }
}
