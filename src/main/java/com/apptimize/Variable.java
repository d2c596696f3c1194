package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A named value of the config tree (a leaf); its JSON form is {@code {name: value}}. */
class Variable implements FilterRule {
    private final String name;
    private final Object value;

    Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(name, value);
    }

    @Override
    public List<FilterRule> getChildren() {
        return Collections.emptyList();
    }
}
