/*
 * Holds one node's condition lists and its item. It is built from JSON through fromJson, and
 * toJsonObject writes the same three keys back. As a FilterRule it is always a leaf.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item given when any of its "any" conditions holds, or all of its "all" conditions and the node's conditions hold.
 */
class ActionSpec implements FilterRule {
    private static final String ANY = "", ALL = "", ITEM = "";

    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final ItemConverter item;

    ActionSpec(List<Condition> anyConditions, List<Condition> allConditions, ItemConverter item) {
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.item = item;
    }

    /**
     * optJSONArray returns null when a condition list is absent, so either list may be missing,
     * and listFromJson receives that null. getJSONObject throws JSONException when the item is
     * missing, so an entry without an item fails to parse.
     */
    static ActionSpec fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        return new ActionSpec(ConditionSpec.listFromJson(json.optJSONArray(ANY), context),
                ConditionSpec.listFromJson(json.optJSONArray(ALL), context),
                new ItemConverter(json.getJSONObject(ITEM)));
    }

    /**
     * Writes the keys that fromJson reads, one entry per stored part.
     */
    JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put(ANY, Condition.toJsonArray(anyConditions))
                .put(ALL, Condition.toJsonArray(allConditions))
                .put(ITEM, item.toJson());
    }

    public List<Condition> getAnyConditions() {
        return anyConditions;
    }

    public List<Condition> getAllConditions() {
        return allConditions;
    }

    public ItemConverter getItem() {
        return item;
    }

    /**
     * A fresh empty list each time, so a walk of the rule tree stops at this node.
     */
    @Override
    public List<FilterRule> getChildren() {
        return Collections.emptyList();
    }
}
