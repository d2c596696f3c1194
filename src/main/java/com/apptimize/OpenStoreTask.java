package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a file of the files directory into a FileStore (none for an absent file or a directory);
 * with create, the file is then touched so the next run sees this run's time. Never deletes.
 */
class OpenStoreTask extends Task {
    final Context context;
    final String name;
    final AtomicReference<FileStore> result;
    final boolean create;

    OpenStoreTask(final Context context, final String name, final AtomicReference<FileStore> result, final boolean create) {
        this.context = context;
        this.name = name;
        this.result = result;
        this.create = create;
    }

    @Override
    public void run() {
        final File file = StorageUtils.getFile(context, name);
        if (file.isDirectory()) {
            return;
        }
        try {
            if (file.exists()) {
                result.set(new FileStore(new Date(file.lastModified()),
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
            if (create && !file.createNewFile()) {
                file.setLastModified(System.currentTimeMillis());
            }
        } catch (IOException e) {
            SdkLogger.debugNoRecord(StorageUtils.TAG, ErrorUtils.describe(e));
        }
    }
}
