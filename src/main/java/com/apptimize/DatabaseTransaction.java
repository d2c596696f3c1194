/*
 * Wraps one SQLite transaction on the helper's writable database. The constructor opens the
 * database and begins the transaction, and every query uses that same handle. The work commits at
 * end only if markSuccessful was called first; otherwise SQLite rolls it back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements Transaction {
    final DatabaseHelper helper;
    protected SQLiteDatabase db;

    public DatabaseTransaction(DatabaseHelper helper) {
        this.helper = helper;
        db = helper.openWritable();
        db.beginTransaction();
    }

    @Override
    public void markSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void end() {
        try {
            db.endTransaction();
        } finally {
            // Cleared even if endTransaction throws, so after end the object holds no handle and
            // cannot be reused.
            db = null;
        }
    }

    @Override
    public String queryString(String key) {
        return helper.queryString(db, key);
    }

    @Override
    public List<JSONObject> queryAll() {
        return helper.queryAllJson(db);
    }

    @Override
    public int count() {
        return helper.queryCount(db);
    }

    @Override
    public JSONObject queryJson() {
        return helper.queryLatestJson(db);
    }
}
