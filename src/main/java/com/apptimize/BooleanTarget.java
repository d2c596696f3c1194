/*
 * Condition target for a boolean literal; it resolves with Boolean.valueOf, so only "true" in any
 * letter case gives true.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class BooleanTarget extends ConditionTarget {
    BooleanTarget(String literal) {
        super(literal);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put(Condition.string(17), literal);
    }

    @Override
    Object resolve(StateSnapshot state) {
        // The literal is parsed on each call: "TRUE" gives true, "yes" gives false.
        return Boolean.valueOf(literal);
    }
}
