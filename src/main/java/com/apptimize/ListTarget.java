package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of the user's state: the tag group of that name if the state has one (for ANY_IN_SET), else the list of
 * variants (for ANY_AT_LEAST).
 */
class ListTarget extends ConditionTarget {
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
        return group != null ? group : state.getVariants();
    }
}
