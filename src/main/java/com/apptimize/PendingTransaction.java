/*
 * Implements Transaction with no storage behind it: marking success and ending do nothing, and
 * reads give null, an empty list or a count of zero.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Returned while the database is still being created: reads find nothing. */
class PendingTransaction implements Transaction {
    /**
     * The helper is not kept.
     */
    PendingTransaction(DatabaseHelper helper) {
    }

    @Override
    public void markSuccessful() {
    }

    @Override
    public void end() {
    }

    @Override
    public String queryString(String key) {
        return null;
    }

    @Override
    public List<JSONObject> queryAll() {
        return Collections.emptyList();
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public JSONObject queryJson() {
        return null;
    }
}
