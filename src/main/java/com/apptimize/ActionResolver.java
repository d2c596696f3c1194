package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Finds the bindable properties of a view among the registered bindings. */
class ActionResolver extends Registry {
    private final Map<Binding, OverrideKey<?, ?, ?>> keys = new HashMap<>();

    private synchronized OverrideKey<?, ?, ?> keyFor(Binding binding) {
        OverrideKey<?, ?, ?> key = keys.get(binding);
        if (key == null) {
            key = new OverrideKey<>(binding);
            keys.put(binding, key);
        }
        return key;
    }

    /** The property named {@code path} of this view, or null if the view has none. */
    OverrideKey resolve(View view, String path) {
        for (Binding binding : bindings) {
            if (binding.name.equals(path) && binding.setter.owner.isInstance(view)) {
                return keyFor(binding);
            }
        }
        return null;
    }

    /** The view's properties with their current values, in the form ViewTracker reads them back. */
    JSONArray listActions(View view) throws JSONException {
        JSONArray actions = new JSONArray();
        for (Binding binding : bindings) {
            if (!binding.setter.owner.isInstance(view)) continue;
            try {
                Object value = keyFor(binding).read(view);
                JSONObject action = new JSONObject();
                action.put(ViewTracker.STRINGS[0], binding.name);
                action.put(ViewTracker.STRINGS[2], JSONObject.wrap(value));
                actions.put(action);
            } catch (ViewException e) {
                SdkLogger.verboseTagged(ViewTracker.TAG, binding.name + e);
            }
        }
        return actions;
    }
}
