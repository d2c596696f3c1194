/*
 * Holds a variant's numeric id and its name, read from a payload's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The variant part of a parsed payload.
 */
class DetailsSection {
    private static final String ID = "", NAME = "";

    final long variantId;
    final String variantName;

    DetailsSection(long variantId, String variantName) {
        this.variantId = variantId;
        this.variantName = variantName;
    }

    static DetailsSection fromJson(JSONObject json) throws JSONException {
        // The id is required and getLong throws without it; a missing name stays null.
        return new DetailsSection(json.getLong(ID), json.optString(NAME, null));
    }
}
