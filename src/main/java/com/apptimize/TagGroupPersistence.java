/*
 * Converts TagManager's groups to and from a JSON object whose keys are axes and whose values are
 * arrays of tags, for the listener registry's storage.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads TagManager's stored tag groups ({axis: [tag...]}) and gives them to store. */
class TagGroupPersistence implements ListenerRegistry.Listener {
    final TagManager outer;

    TagGroupPersistence(TagManager outer) {
        this.outer = outer;
    }

    @Override
    public void load(String stored) {
        try {
            // The whole map is built before it replaces outer.groups under TagManager's own lock.
            // A bad input, such as a value that is not an array, logs a warning and leaves the
            // groups as they were. Duplicate tags in one array collapse into one set entry. The
            // map is assigned directly, not through setGroups, so the uploader is not called.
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
                outer.groups = groups;
            }
        } catch (JSONException e) {
            SdkLogger.warning(TagManager.TAG, String.valueOf(e), e);
        }
    }

    @Override
    public String save() {
        // The groups are read through the synchronized getter. If a put fails, the warning is
        // logged and the axes written so far are returned; empty groups give "{}".
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Set<String>> group : outer.getGroups().entrySet()) {
                json.put(group.getKey(), new JSONArray(group.getValue()));
            }
        } catch (JSONException e) {
            SdkLogger.warning(TagManager.TAG, String.valueOf(e), e);
        }
        return json.toString();
    }
}
