/*
 * Builds the secondary rules of an Event2 from the optional array under KEY and stores them in a
 * PrimaryRuleSet under that same key.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The secondary rules of an Event2.
 */
class SecondaryRuleSet extends PrimaryRuleSet {
    private static final String KEY = "";

    SecondaryRuleSet(List<Condition> rules) {
        super(KEY, rules);
    }

    static SecondaryRuleSet fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        return new SecondaryRuleSet(ConditionSpec.listFromJson(json.optJSONArray(KEY), context));
    }
}
