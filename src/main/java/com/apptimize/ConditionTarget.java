package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a condition compares: a literal or a value looked up in the user's state.
 */
abstract class ConditionTarget {
    final String literal;

    ConditionTarget(String literal) {
        this.literal = literal;
    }

    /**
     * Writes the target under the key Condition.fromJson reads it from.
     */
    abstract void writeJson(JSONObject json) throws JSONException;

    /**
     * Whether the value is one the SDK fills in itself, compared as a version.
     */
    boolean matches(StateSnapshot state) {
        return false;
    }

    abstract Object resolve(StateSnapshot state);

    void reportMissing() {
        SdkLogger.debug(Condition.logTag, literal);
    }
}
