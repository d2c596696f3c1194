/*
 * Every field is final and is set once, in the constructor. Only ids and names have getters, while
 * variables, defaults and items are read directly as package fields.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The outcome of applying a config: the record, variables, ids taken, flag names and flag items. */
class AppliedConfig {
    private final Record record;
    final Map<String, Variable> variables;
    final Map<String, Variable> defaults;
    private final Map<String, Long> variableIds;
    private final Set<Long> ids;
    private final Set<String> names;
    final List<ItemConverter> items;

    /**
     * None of the collections is copied, so a caller's later changes to them show through this
     * object.
     */
    AppliedConfig(Record record, Map<String, Variable> variables, Map<String, Variable> defaults, Map<String, Long> variableIds, Set<Long> ids, Set<String> names, List<ItemConverter> items) {
        this.record = record;
        this.variables = variables;
        this.defaults = defaults;
        this.variableIds = variableIds;
        this.ids = ids;
        this.names = names;
        this.items = items;
    }

    Set<Long> getIds() {
        return ids;
    }

    Set<String> getNames() {
        return names;
    }
}
