/*
 * Holds one variant assignment of an experiment: the experiment key, the variant id and name,
 * named metrics, a removed flag and segment child nodes. fromJson needs the key and the variant id
 * and treats the other fields as optional; toJson writes them back and leaves segments out when
 * there are none. As a config tree node it reports the variant's id as its own and its segments as
 * its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of an experiment (record) with the metrics gathered for it; in a config tree it is a variant node
 * whose segments hold its values.
 */
public class ConfigItem implements FilterRule, Identifiable, ConvertibleValue {
    private static final String KEY = "", VARIANT_ID = "", VARIANT_NAME = "",
            METRICS = "", REMOVED = "", SEGMENTS = "";

    /** The experiment the item belongs to. */
    public static final class Ref {
        private final long key;

        Ref(long key) {
            this.key = key;
        }

        public long getKey() {
            return key;
        }
    }

    /** The variant the user was given. */
    public static final class Variant {
        private final long id;
        private final String name;

        Variant(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /** Named metric values. */
    public static final class Metrics {
        final Map<String, Double> values = new HashMap<String, Double>();

        /**
         * Overwrites any earlier value of the metric.
         */
        public synchronized void set(String name, double value) {
            values.put(name, value);
        }

        /**
         * A missing metric starts from 0, so add("taps", 2) called twice leaves 4.0.
         */
        public synchronized void add(String name, double delta) {
            final Double old = values.get(name);
            values.put(name, (old == null ? 0d : old) + delta);
        }
    }

    public final Ref record;
    public final Variant variant;
    public final Metrics metrics = new Metrics();
    private final List<FilterRule> segments = new ArrayList<FilterRule>();
    /**
     * Volatile, so a markRemoved on one thread is seen by isRemoved on another.
     */
    private volatile boolean removed;

    public ConfigItem(long key, long variantId, String variantName) {
        this.record = new Ref(key);
        this.variant = new Variant(variantId, variantName);
    }

    public static ConfigItem fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        // getLong throws JSONException when the key or the variant id is missing; optString with a
        // null default leaves the name null when it is absent.
        final ConfigItem item = new ConfigItem(json.getLong(KEY), json.getLong(VARIANT_ID), json.optString(VARIANT_NAME, null));
        final JSONObject metrics = json.optJSONObject(METRICS);
        if (metrics != null) {
            for (Iterator<String> it = metrics.keys(); it.hasNext(); ) {
                final String name = it.next();
                item.metrics.set(name, metrics.getDouble(name));
            }
        }
        // optBoolean gives false when the flag is absent.
        item.removed = json.optBoolean(REMOVED);
        final JSONArray segments = json.optJSONArray(SEGMENTS);
        for (int i = 0; segments != null && i < segments.length(); i++) {
            item.segments.add(Segment.fromJson(segments.getJSONObject(i), context));
        }
        return item;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(KEY, record.getKey());
        json.put(VARIANT_ID, variant.getId());
        json.put(VARIANT_NAME, variant.getName());
        // Locks the same monitor that set and add synchronize on, so the map does not change while
        // it is written into the JSON object.
        synchronized (metrics) {
            json.put(METRICS, new JSONObject(metrics.values));
        }
        json.put(REMOVED, removed);
        if (!segments.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (FilterRule segment : segments) {
                // The cast relies on the list holding only what fromJson added through
                // Segment.fromJson.
                array.put(((Segment) segment).toJson());
            }
            json.put(SEGMENTS, array);
        }
        return json;
    }

    /**
     * Marks the user as no longer enrolled in this item's experiment.
     */
    public void markRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Returns the variant id, not the experiment key; ConditionVisitor maps each variable set
     * inside a chosen variant to this id.
     */
    @Override
    public long getId() {
        return variant.getId();
    }

    /**
     * Returns the live segment list rather than a copy.
     */
    @Override
    public List<FilterRule> getChildren() {
        return segments;
    }
}
