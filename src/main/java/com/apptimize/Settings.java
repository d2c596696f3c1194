package com.apptimize;

/** A database: read transactions, write transactions, and a wipe. */
interface Settings {
    void recreate();

    Transaction open();

    RecordWriter createAdapter();
}
