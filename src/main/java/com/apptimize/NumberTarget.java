package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NumberTarget extends ConditionTarget {
    NumberTarget(String literal) {
        super(literal);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put(Condition.string(26), literal);
    }

    /**
     * The literal as a number, or null if it is not one.
     */
    @Override
    Object resolve(StateSnapshot state) {
        try {
            return Double.valueOf(literal);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
