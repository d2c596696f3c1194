package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A transaction on the store: key/value and stored-record reads. */
interface Transaction {
    void markSuccessful();

    void end();

    String queryString(String key);

    List<JSONObject> queryAll();

    int count();

    JSONObject queryJson();
}
