/*
 * Wraps a list of conditions together with the JSON key they are written under. fromJson always
 * reads from the class key, while writeTo writes under the instance key, which the one-argument
 * constructor sets to that same class key.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main rules of an Event2, kept in the node's JSON under their own key.
 */
class PrimaryRuleSet {
    private static final String KEY = "";

    private final String key;
    private final List<Condition> rules;

    PrimaryRuleSet(List<Condition> rules) {
        this(KEY, rules);
    }

    PrimaryRuleSet(String key, List<Condition> rules) {
        this.key = key;
        this.rules = rules;
    }

    static PrimaryRuleSet fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        // optJSONArray gives null when the key is absent or holds no array, and that null is
        // passed on to listFromJson.
        return new PrimaryRuleSet(ConditionSpec.listFromJson(json.optJSONArray(KEY), context));
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put(key, Condition.toJsonArray(rules));
    }

    List<Condition> getRules() {
        return rules;
    }
}
