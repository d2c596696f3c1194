package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

/** The shared store of one StoreType: hands out its DatabaseHelper. */
class SqlStore implements SettingsProvider {
    private final DatabaseHelper helper;

    SqlStore(Context context, StoreType type, ThreadPoolExecutor executor) {
        helper = new DatabaseHelper(context, type, executor);
    }

    @Override
    public Settings getSettings() {
        return helper;
    }
}
