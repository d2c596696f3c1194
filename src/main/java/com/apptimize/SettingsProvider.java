package com.apptimize;

import org.json.JSONObject;

public interface SettingsProvider {
    Settings getSettings();

    /** The latest stored record's JSON, or null. */
    default JSONObject load() {
        Transaction transaction = getSettings().open();
        try {
            return transaction.queryJson();
        } finally {
            transaction.end();
        }
    }
}
