/*
 * Holds process-wide static switches and counters, each starting at its Java default of 0 or false
 * until assigned.
 */
package com.apptimize;

/** Obfuscation switches; they stay off. */
class RuntimeFlags {
    static int mode;
    static int packageInfoFailureCountdown;
    static boolean debugEnabled;
    static boolean hooksDisabled;
    static boolean logFileDumpEnabled;
    static boolean nativeLevelEnabled;
    static boolean storageDirEnabled;
    static boolean serializationChecks;
    static boolean enabled;
}
