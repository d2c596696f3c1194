/*
 * Maps each LogLevel constant's ordinal to a rank from 1 (VERBOSE) to 5 (ERROR). Each store is
 * guarded by NoSuchFieldError, so a constant missing at run time leaves its slot at 0 instead of
 * failing class loading.
 */
package com.apptimize;

class LogLevelMap {
    static final int[] logLevelIndex;
    static {
        logLevelIndex = new int[ApptimizeOptions.LogLevel.values().length];
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelIndex[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
