/*
 * Models a config node's rule as an interface whose default methods return no sections, no main
 * section and empty rule lists, so implementations override only what they carry. fromJson always
 * builds a SectionRule: it requires the sections array, parses each element through
 * ConfigSection.fromJson, and reads the main section only when one is present. SectionRule.toJson
 * writes the same two keys back, so its output reads back through fromJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule of a config node: the sections of an experiment config, or the rule sets of an Event2.
 */
interface Rule {
    String SECTIONS = "", MAIN = "";

    JSONObject toJson() throws JSONException;

    default List<ConfigSection> getSections() {
        return Collections.emptyList();
    }

    default ConfigSection getMainSection() {
        return null;
    }

    default List<Condition> getPrimaryRules() {
        return Collections.emptyList();
    }

    default List<Condition> getSecondaryRules() {
        return Collections.emptyList();
    }

    static Rule fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        final List<ConfigSection> sections = new ArrayList<ConfigSection>();
        // getJSONArray throws JSONException when the key is missing or not an array, so sections
        // are required while main is optional.
        final JSONArray array = json.getJSONArray(SECTIONS);
        for (int i = 0; i < array.length(); i++) {
            sections.add(ConfigSection.fromJson(array.getJSONObject(i), context));
        }
        final JSONObject main = json.optJSONObject(MAIN);
        return new SectionRule(sections, main == null ? null : ConfigSection.fromJson(main, context));
    }

    /** The rule of an experiment config: its sections and an optional main section. */
    final class SectionRule implements Rule {
        private final List<ConfigSection> sections;
        private final ConfigSection mainSection;

        SectionRule(List<ConfigSection> sections, ConfigSection mainSection) {
            // A read-only view: callers can't change the rule's list, but later changes to the
            // list passed in still show through.
            this.sections = Collections.unmodifiableList(sections);
            this.mainSection = mainSection;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            final JSONArray array = new JSONArray();
            for (ConfigSection section : sections) {
                array.put(section.toJson());
            }
            // org.json's put removes the key when the value is null, so an absent main section is
            // simply left out.
            return new JSONObject().put(SECTIONS, array).put(MAIN, mainSection == null ? null : mainSection.toJson());
        }

        @Override
        public List<ConfigSection> getSections() {
            return sections;
        }

        @Override
        public ConfigSection getMainSection() {
            return mainSection;
        }
    }
}
