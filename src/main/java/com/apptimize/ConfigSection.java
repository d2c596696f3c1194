package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section of an experiment config: one experiment, or (SectionGroup) a group of targeted entries.
 */
class ConfigSection {
    static final String ID = "", ENTRIES = "";

    // Obfuscation flag: stays 0.
    static int flag;

    final long id;

    ConfigSection(long id) {
        this.id = id;
    }

    static ConfigSection fromJson(JSONObject json, ExperimentRuntime context) throws JSONException {
        final long id = json.getLong(ID);
        final JSONArray entries = json.optJSONArray(ENTRIES);
        return entries == null ? new ConfigSection(id) : new SectionGroup(id, entries, context);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(ID, id);
    }
}
