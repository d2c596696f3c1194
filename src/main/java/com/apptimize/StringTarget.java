/*
 * A condition operand that is a fixed string: it resolves to its literal whatever the state holds,
 * and is written under the key Condition.string(27).
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringTarget extends ConditionTarget {
    StringTarget(String literal) {
        super(literal);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put(Condition.string(27), literal);
    }

    @Override
    Object resolve(StateSnapshot state) {
        return literal;
    }
}
