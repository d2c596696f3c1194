package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of the user's state: for ANY_IN_SET the tag group of that name (none if the user is not in it), for
 * ANY_AT_LEAST the list of variants.
 */
class ListTarget extends ConditionTarget {
    /** Set by the condition: whether it compares a set (ANY_IN_SET), so reads the tag group. */
    boolean readsGroup;

    ListTarget(String name, ExperimentRuntime context) {
        super(name);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put(Condition.string(15), literal);
    }

    @Override
    Object resolve(StateSnapshot state) {
        return readsGroup ? state.getGroups().get(literal) : state.getVariants();
    }
}
