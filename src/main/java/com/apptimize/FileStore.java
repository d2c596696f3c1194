package com.apptimize;

import java.util.Date;

/** What a file of the SDK held when it was opened: its time and its text. */
class FileStore {
    private final Date date;
    private final String content;

    FileStore(final Date date, final String content) {
        this.date = date;
        this.content = content;
    }

    Date getDate() {
        return date;
    }

    String getContent() {
        return content;
    }
}
