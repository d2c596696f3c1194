package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A write transaction: key/value pairs and records. */
interface RecordWriter extends Transaction {
    void put(String key, String value);

    void remove(String key);

    void saveAll(List<Record> items);

    /** Deletes the stored records whose hashes are those of the given JSON objects. */
    void deleteAll(List<JSONObject> jsonItems);
}
