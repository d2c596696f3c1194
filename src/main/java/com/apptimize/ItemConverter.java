/*
 * Wraps a flag item's JSON object as a leaf FilterRule, and converts lists of these wrappers to
 * and from a JSONArray.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A flag item of the config tree (or of an action), carried as its JSON. */
class ItemConverter implements FilterRule {
    private final JSONObject json;

    ItemConverter(JSONObject json) {
        this.json = json;
    }

    JSONObject toJson() {
        return json;
    }

    /**
     * Wraps the elements in array order; a non-object element throws JSONException, and no partial
     * list is returned.
     */
    static List<ItemConverter> fromJsonArray(JSONArray array) throws JSONException {
        List<ItemConverter> items = new ArrayList<ItemConverter>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new ItemConverter(array.getJSONObject(i)));
        }
        return items;
    }

    static JSONArray toJsonArray(List<ItemConverter> items) {
        JSONArray array = new JSONArray();
        for (ItemConverter item : items) {
            // The wrapped object itself goes into the array, so later edits to it show there too.
            array.put(item.json);
        }
        return array;
    }

    /**
     * A leaf: tree walks find no nodes below an item.
     */
    @Override
    public List<FilterRule> getChildren() {
        return Collections.emptyList();
    }
}
