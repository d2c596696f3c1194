package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Basic file functions.
 */
public class StorageUtils {

    public static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * Gets the directory that this app can use to store app specific files.
     *
     *
     * @param context Interface to global information about an application environment
     * @return A File for the directory where this app stores files.
     */
    public static File getFilesDirectory(final Context context) {
        final StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    static public File getFile(final Context context,
                               final String name) {
        return new File(getFilesDirectory(context), name);
    }

    static public FileStore openStore(final Context context,
                                      final ExperimentRuntime taskRunner,
                                      final String name) {
        return buildStore(context, taskRunner, name, false);
    }

    static public FileStore createStore(final Context context,
                                        final ExperimentRuntime taskRunner,
                                        final String name) {
        return buildStore(context, taskRunner, name, true);
    }

    static private FileStore buildStore(final Context context,
                                        final ExperimentRuntime taskRunner,
                                        final String name,
                                        final boolean create) {
        final AtomicReference<FileStore> result = new AtomicReference<>(null);

        // Permits disk writes under StrictMode while the store is opened.
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            taskRunner.getScheduler().execute(new OpenStoreTask(context, name, result, create));
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }

        return result.get();
    }
}
