package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of the user's state: for ANY_IN_SET the tag group of that name (none if the user is not in it), for
 * ANY_AT_LEAST that group if the state has one, else the list of variants.
 */
class ListTarget extends ConditionTarget {
    boolean groupOnly;

    ListTarget(String name, ExperimentRuntime context) {
        super(name);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put(Condition.string(15), literal);
    }

    @Override
    Object resolve(StateSnapshot state) {
        final Object group = state.getGroups().get(literal);
        return group != null || groupOnly ? group : state.getVariants();
    }
}
