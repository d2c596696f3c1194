/*
 * Builds a config section from a JSON array of entries, wrapping each parsed Segment in a
 * SectionEntry. toJson writes the entries back in the same order under ENTRIES, next to the base
 * section's fields.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section made of targeted entries.
 */
class SectionGroup extends ConfigSection {
    private final List<SectionEntry> entries = new ArrayList<SectionEntry>();

    SectionGroup(long id, JSONArray entries, ExperimentRuntime context) throws JSONException {
        super(id);
        for (int i = 0; i < entries.length(); i++) {
            // getJSONObject throws JSONException for an element that is not an object, which
            // aborts the whole group.
            this.entries.add(new SectionEntry(Segment.fromJson(entries.getJSONObject(i), context)));
        }
    }

    List<SectionEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    @Override
    JSONObject toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (SectionEntry entry : entries) {
            array.put(entry.target.toJson());
        }
        return super.toJson().put(ENTRIES, array);
    }
}
