package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named property of the user's state: an SDK setting, else an override, else an identity attribute.
 */
class PropertyTarget extends ConditionTarget {
    PropertyTarget(String name) {
        super(name);
    }

    String getPropertyName() {
        return literal;
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put(Condition.string(24), literal);
    }

    /**
     * Settings are the values the SDK fills in itself (versions and the like).
     */
    @Override
    boolean matches(StateSnapshot state) {
        return state.getSettings().containsKey(literal);
    }

    @Override
    Object resolve(StateSnapshot state) {
        if (state.getSettings().containsKey(literal)) {
            return state.getSettings().get(literal);
        }
        if (state.getOverrides().containsKey(literal)) {
            return state.getOverrides().get(literal);
        }
        final AttributeSource identity = state.getIdentity();
        return identity != null && identity.contains(literal) ? identity.getValue(literal) : null;
    }
}
