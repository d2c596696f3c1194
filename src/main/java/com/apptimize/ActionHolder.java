package com.apptimize;

/**
 * Whether the node just entered and all enclosing ones are taken: a variant is taken when its id was asked for
 * (if any ids were) or when the user is bucketed into it; other nodes follow their parent.
 */
class ActionHolder extends TypeConverter<FilterRule, Boolean> {
    ChainNode chain;
    StateWrapper stateFilter;
    IdSetFilter idFilter;

    ActionHolder() {
        super(FilterRule.class, true);
    }

    @Override
    protected Boolean convert(FilterRule node) {
        if (!getResult()) {
            return false;
        }
        if (node instanceof ConvertibleValue && idFilter.isNotEmpty()) {
            return idFilter.evaluate();
        }
        return chain.selected;
    }
}
