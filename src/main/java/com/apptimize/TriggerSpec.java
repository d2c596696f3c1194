/*
 * An experiment node with an id, a list of conditions and a list of variant nodes. It reads and
 * writes itself as JSON, offers its conditions as primary rules for StateWrapper, and exposes its
 * variants as children for tree walks.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment of a config node: its id, its conditions and its variants.
 */
class TriggerSpec implements FilterRule, Rule, Identifiable {
    private static final String ID = "", CONDITIONS = "", VARIANTS = "";

    private final long id;
    private final List<Condition> conditions;
    private final List<FilterRule> variants;

    /**
     * Variants are copied into an unmodifiable list typed as FilterRule, so the list returned by
     * getChildren cannot be changed; conditions are kept as given.
     */
    TriggerSpec(long id, List<Condition> conditions, List<ConfigItem> variants) {
        this.id = id;
        this.conditions = conditions;
        this.variants = Collections.unmodifiableList(new ArrayList<FilterRule>(variants));
    }

    /**
     * The id and the variants array are required, and getLong or getJSONArray throws if either is
     * missing. The conditions array is optional: optJSONArray gives null when it is absent.
     */
    static TriggerSpec fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        final List<ConfigItem> variants = new ArrayList<ConfigItem>();
        final JSONArray array = json.getJSONArray(VARIANTS);
        for (int i = 0; i < array.length(); i++) {
            variants.add(ConfigItem.fromJson(array.getJSONObject(i), context));
        }
        return new TriggerSpec(json.getLong(ID), ConditionSpec.listFromJson(json.optJSONArray(CONDITIONS), context), variants);
    }

    JSONObject toJsonObject() throws JSONException {
        return toJson();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (FilterRule variant : variants) {
            // The cast holds because the constructor builds this list only from ConfigItem values.
            array.put(((ConfigItem) variant).toJson());
        }
        return new JSONObject().put(ID, id).put(CONDITIONS, Condition.toJsonArray(conditions)).put(VARIANTS, array);
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * The conditions are the primary rules; a walk enters the variants only when they all pass.
     */
    @Override
    public List<Condition> getPrimaryRules() {
        return conditions;
    }

    @Override
    public List<FilterRule> getChildren() {
        return variants;
    }
}
