package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition of a config node that the whole node depends on.
 */
class ConditionSpec implements FilterRule {
    final Condition condition;

    ConditionSpec(Condition condition) {
        this.condition = condition;
    }

    static ConditionSpec fromJson(JSONObject json, ExperimentRuntime context) {
        return new ConditionSpec(Condition.fromJson(json, context));
    }

    JSONObject toJsonObject() throws JSONException {
        return condition.toJson();
    }

    /**
     * Parses an array of conditions; a missing array gives an empty list.
     */
    static List<Condition> listFromJson(JSONArray array, ExperimentRuntime context) throws JSONException {
        final List<Condition> list = new ArrayList<Condition>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public List<FilterRule> getChildren() {
        return Collections.emptyList();
    }
}
