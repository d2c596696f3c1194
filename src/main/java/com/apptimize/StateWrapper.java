package com.apptimize;

import java.util.List;

/**
 * Whether the conditions of the innermost rule node pass on the user state: all primary rules pass and, if there
 * are secondary rules, at least one of them. An unknown (null) result fails. The visitors keep the walk out of a
 * failing node, so whatever they see below has passing ancestors.
 */
class StateWrapper extends TypeConverter<Rule, Boolean> {
    private final StateSnapshot state;

    StateWrapper(StateSnapshot state) {
        super(Rule.class, true);
        this.state = state;
    }

    @Override
    protected Boolean convert(Rule rule) {
        List<Condition> secondary = rule.getSecondaryRules();
        boolean any = secondary == null || secondary.isEmpty();
        for (int i = 0; !any && i < secondary.size(); i++) {
            any = Boolean.TRUE.equals(secondary.get(i).evaluate(state));
        }
        List<Condition> primary = rule.getPrimaryRules();
        for (int i = 0; any && primary != null && i < primary.size(); i++) {
            any = Boolean.TRUE.equals(primary.get(i).evaluate(state));
        }
        return any;
    }
}
