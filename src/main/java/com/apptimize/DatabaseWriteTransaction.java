/*
 * Adds write operations to a database transaction. Each write goes through the helper on the same
 * open handle, so all of them commit together when markSuccessful precedes end, and are rolled
 * back otherwise.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriteTransaction extends DatabaseTransaction implements RecordWriter {
    public DatabaseWriteTransaction(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public void put(String key, String value) {
        helper.insertPair(db, key, value);
    }

    @Override
    public void remove(String key) {
        helper.deleteByKey(db, key);
    }

    @Override
    public void saveAll(List<Record> items) {
        helper.insertSnapshots(db, items);
    }

    @Override
    public void deleteAll(List<JSONObject> jsonItems) {
        helper.deleteSnapshots(db, jsonItems);
    }
}
