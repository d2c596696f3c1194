/*
 * Parses and serializes one targeted segment: a list of conditions plus values, where JSON
 * variables become Variable objects and items become ItemConverter objects. fromJson puts all
 * variables before all items, and toJson splits them back by type, so each kind keeps its order
 * through a round trip. The conditions serve as the segment's primary rules, and the values as its
 * children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A targeted part of a variant: its values (variables and flag items) apply to the users its conditions pass.
 */
class Segment implements FilterRule, Rule {
    private static final String CONDITIONS = "", VARIABLES = "", ITEMS = "";

    final List<Condition> conditions;
    private final List<FilterRule> values;

    Segment(List<Condition> conditions, List<FilterRule> values) {
        this.conditions = conditions;
        // Values are copied into a fixed list, so later changes to the caller's list don't reach
        // the segment; conditions are kept exactly as passed.
        this.values = Collections.unmodifiableList(new ArrayList<FilterRule>(values));
    }

    static Segment fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        final List<FilterRule> values = new ArrayList<FilterRule>();
        JSONArray array = json.optJSONArray(VARIABLES);
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add((Variable) VariableConverter.convert(array.getJSONObject(i), context));
        }
        array = json.optJSONArray(ITEMS);
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(new ItemConverter(array.getJSONObject(i)));
        }
        return new Segment(ConditionSpec.listFromJson(json.optJSONArray(CONDITIONS), context), values);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONArray variables = new JSONArray();
        final JSONArray items = new JSONArray();
        for (FilterRule value : values) {
            if (value instanceof Variable) {
                variables.put(((Variable) value).toJson());
            } else {
                // Every value that is not a Variable is taken to be an ItemConverter.
                items.put(((ItemConverter) value).toJson());
            }
        }
        return new JSONObject().put(CONDITIONS, Condition.toJsonArray(conditions)).put(VARIABLES, variables).put(ITEMS, items);
    }

    @Override
    public List<Condition> getPrimaryRules() {
        return conditions;
    }

    @Override
    public List<FilterRule> getChildren() {
        return values;
    }
}
