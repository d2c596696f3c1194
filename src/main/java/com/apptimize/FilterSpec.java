/*
 * A named flag that is a leaf of the filter tree: its match conditions are its primary rules, it
 * has no children, and it converts to and from JSON as a name and a conditions array.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named flag with the conditions under which it is on.
 */
class FilterSpec implements FilterRule, Rule {
    private static final String NAME = "", CONDITIONS = "";

    final String name;
    final List<Condition> matchConditions;

    FilterSpec(String name, List<Condition> matchConditions) {
        this.name = name;
        this.matchConditions = matchConditions;
    }

    static FilterSpec fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        // The name is required, so getString throws without it; a missing conditions array reaches
        // ConditionSpec.listFromJson as null.
        return new FilterSpec(json.getString(NAME), ConditionSpec.listFromJson(json.optJSONArray(CONDITIONS), context));
    }

    JSONObject toJsonObject() throws JSONException {
        return toJson();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(NAME, name).put(CONDITIONS, Condition.toJsonArray(matchConditions));
    }

    @Override
    public List<Condition> getPrimaryRules() {
        return matchConditions;
    }

    @Override
    public List<FilterRule> getChildren() {
        return Collections.emptyList();
    }
}
