package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads qh's stored tag groups ({axis: [tag...]}) and gives them to store. */
class l4 implements ListenerRegistry.Listener {
    final qh outer;

    l4(qh outer) {
        this.outer = outer;
    }

    @Override
    public void load(String stored) {
        try {
            JSONObject json = new JSONObject(stored);
            Map<String, Set<String>> groups = new HashMap<>();
            for (Iterator<String> axes = json.keys(); axes.hasNext(); ) {
                String axis = axes.next();
                JSONArray tags = json.getJSONArray(axis);
                Set<String> set = new HashSet<>();
                for (int i = 0; i < tags.length(); i++) {
                    set.add(tags.getString(i));
                }
                groups.put(axis, set);
            }
            synchronized (outer) {
                outer.c = groups;
            }
        } catch (JSONException e) {
            SdkLogger.warning(qh.i, String.valueOf(e), e);
        }
    }

    @Override
    public String save() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Set<String>> group : outer.g().entrySet()) {
                json.put(group.getKey(), new JSONArray(group.getValue()));
            }
        } catch (JSONException e) {
            SdkLogger.warning(qh.i, String.valueOf(e), e);
        }
        return json.toString();
    }
}
