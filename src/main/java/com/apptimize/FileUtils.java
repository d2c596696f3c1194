package com.apptimize;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File helpers. */
class FileUtils {
    /** The text of the file, or null if it can't be read (absent, a directory). */
    static String readText(final File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
