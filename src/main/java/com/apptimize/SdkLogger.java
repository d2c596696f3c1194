/*
 * Static logging front end: each public method fixes a level, a tagged flag and a recordOnly flag
 * and passes them to logMessage or logMessageWithThrowable. Those two decide from
 * BuildConstants.internalBuild and the tagged flag whether to go on and which tag to use. They
 * then pass the entry to EventRecorder unless recordOnly is set, and write to android.util.Log if
 * the level passes the shared threshold. Tags and message prefixes come from the messages table,
 * built when the class loads.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

/**
 * Provide logging access to the SDK
 */
public class SdkLogger {
    public static boolean loggingEnabled;
    public static boolean bypassFlag;

    /**
     * Shared threshold compared by enum ordinal in both log paths, and ignored in internal builds.
     */
    private static LogLevel level = LogLevel.VERBOSE;

    /**
     * Twelve strings: indices 1 and 6 are the shared tags, 0, 2, 3, 4 and 5 prefix plain messages,
     * and 7 to 11 prefix messages with a throwable.
     */
    private static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")};

    // Strings are kept XOR-encoded and decoded once when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same five-position cycling XOR as the other decoders, but with its own five keys, so
            // strings encoded for another class do not decode here.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Affects only later calls, and only outside internal builds.
     */
    public static void setLevel(LogLevel level) {
        SdkLogger.level = level;
    }

    /**
     * Returns a chain of plain Throwable copies that keep each message and only the top stack
     * frame. For example, an exception with 3 frames whose cause has 2 frames becomes a copy with
     * 1 frame whose cause copy also has 1 frame. A null input ends the recursion.
     */
    private static Throwable trimThrowable(Throwable t) {
        if (t == null) {
            return null;
        }

        // The cause is trimmed first, so the whole cause chain is copied in the same way.
        Throwable result = new Throwable(t.getMessage(), SdkLogger.trimThrowable(t.getCause()));

        // A throwable with no frames gets an empty array, because index 0 would not exist.
        if (t.getStackTrace().length == 0) {
            result.setStackTrace(new StackTraceElement[0]);
        } else {
            result.setStackTrace(new StackTraceElement[]{t.getStackTrace()[0]});
        }

        return result;
    }

    public static void debug(String message, String body) {
        SdkLogger.logMessage(LogLevel.DEBUG, false, false, message, body);
    }

    public static void debug(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.DEBUG, false, false, message, body, t);
    }

    public static void error(String message, String body) {
        SdkLogger.logMessage(LogLevel.ERROR, false, false, message, body);
    }

    public static void error(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.ERROR, false, false, message, body, t);
    }

    /**
     * Only an alias for error with a throwable, at ERROR level.
     */
    public static void exception(String message, String body, Throwable t) {
        SdkLogger.error(message, body, t);
    }

    /**
     * Only an alias for error, at ERROR level.
     */
    public static void severe(String message, String body) {
        SdkLogger.error(message, body);
    }

    public static void info(String message, String body) {
        SdkLogger.logMessage(LogLevel.INFO, false, false, message, body);
    }

    public static void info(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.INFO, false, false, message, body, t);
    }

    public static void verbose(String message, String body) {
        SdkLogger.logMessage(LogLevel.VERBOSE, false, false, message, body);
    }

    public static void warning(String message, String body) {
        SdkLogger.logMessage(LogLevel.WARNING, false, false, message, body);
    }

    public static void warning(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.WARNING, false, false, message, body, t);
    }

    /**
     * The tagged variants pass tagged=true, which outside internal builds is the only way a
     * message gets through.
     */
    public static void debugTagged(String message, String body) {
        SdkLogger.logMessage(LogLevel.DEBUG, true, false, message, body);
    }

    public static void errorTagged(String message, String body) {
        SdkLogger.logMessage(LogLevel.ERROR, true, false, message, body);
    }

    public static void errorTagged(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.ERROR, true, false, message, body, t);
    }

    public static void infoTagged(String message, String body) {
        SdkLogger.logMessage(LogLevel.INFO, true, false, message, body);
    }

    public static void infoTagged(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.INFO, true, false, message, body, t);
    }

    public static void verboseTagged(String message, String body) {
        SdkLogger.logMessage(LogLevel.VERBOSE, true, false, message, body);
    }

    public static void warningTagged(String message, String body) {
        SdkLogger.logMessage(LogLevel.WARNING, true, false, message, body);
    }

    public static void warningTagged(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.WARNING, true, false, message, body, t);
    }

    /**
     * Non recorded methods. These log output to the device but are not passed to the event recorder.
     */

    public static void debugNoRecord(String message, String body) {
        // These pass recordOnly=true, and that value makes the logging methods skip EventRecorder.
        SdkLogger.logMessage(LogLevel.DEBUG, false, true, message, body);
    }

    public static void debugNoRecord(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.DEBUG, false, true, message, body, t);
    }

    public static void errorNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.ERROR, false, true, message, body);
    }

    public static void errorNoRecord(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.ERROR, false, true, message, body, t);
    }

    public static void infoNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.INFO, false, true, message, body);
    }

    public static void infoNoRecord(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.INFO, false, true, message, body, t);
    }

    public static void warningNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.WARNING, false, true, message, body);
    }

    public static void warningNoRecord(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.WARNING, false, true, message, body, t);
    }

    public static void debugTaggedNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.DEBUG, true, true, message, body);
    }

    public static void errorTaggedNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.ERROR, true, true, message, body);
    }

    public static void errorTaggedNoRecord(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.ERROR, true, true, message, body, t);
    }

    public static void infoTaggedNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.INFO, true, true, message, body);
    }

    public static void verboseTaggedNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.VERBOSE, true, true, message, body);
    }

    public static void warningTaggedNoRecord(String message, String body) {
        SdkLogger.logMessage(LogLevel.WARNING, true, true, message, body);
    }

    public static void warningTaggedNoRecord(String message, String body, Throwable t) {
        SdkLogger.logMessageWithThrowable(LogLevel.WARNING, true, true, message, body, t);
    }

    /**
     * Gets stack trace string from a throwable, same as passing throwable to {@link Log#getStackTraceString(Throwable)}
     *
     * @param tr the throwable object
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * When the flag recordOnly is true, EventRecorder is skipped; when false, the entry is
     * recorded.
     */
    private static void logMessage(LogLevel level, boolean tagged, boolean recordOnly, String first, String second) {
        String tag = first;
        if (!BuildConstants.internalBuild) {
            // outside internal builds only the tagged variants log, all under one shared tag
            if (!tagged)
                return;
            tag = messages[1];
        }

        String message = second;

        // Recording happens before the level check, so an entry below the threshold is still
        // recorded.
        if (!recordOnly) {
            EventRecorder.record(level.getTag(), tag, message, null);
        }

        // A message is written when the threshold's ordinal is at most the message level's. With a
        // threshold at ordinal 2, a message at ordinal 1 fails 2 <= 1 and is skipped, while one at
        // ordinal 3 is written.
        if (BuildConstants.internalBuild || (SdkLogger.level.ordinal() <= level.ordinal())) {
            // Each level picks its own prefix from messages, at indices 0, 3, 5, 2 and 4 in case
            // order.
            switch (level) {
                case VERBOSE:
                    Log.v(tag, messages[0] + message);
                    break;
                case DEBUG:
                    Log.d(tag, messages[3] + message);
                    break;
                case INFO:
                    Log.i(tag, messages[5] + message);
                    break;
                case WARNING:
                    Log.w(tag, messages[2] + message);
                    break;
                case ERROR:
                    Log.e(tag, messages[4] + message);
                    break;
            }
        }
    }

    /**
     * Follows the same steps as logMessage, but also carries a throwable, which may be trimmed, to
     * both the recorder and Log.
     */
    private static void logMessageWithThrowable(LogLevel level, boolean tagged, boolean recordOnly,
                                                String first, String second, Throwable t) {
        String tag = first;
        if (!BuildConstants.internalBuild) {
            // outside internal builds only the tagged variants log, all under one shared tag
            if (!tagged)
                return;
            tag = messages[6];
        }

        String message = second;
        Throwable throwable = null;

        // The throwable is trimmed only outside internal builds and only while
        // DebugMode.hasPendingWork() is true. Otherwise the original is passed through unchanged.
        if (DebugMode.hasPendingWork() && !BuildConstants.internalBuild)
            throwable = SdkLogger.trimThrowable(t);
        else
            throwable = t;

        if (!recordOnly) {
            // The recorder gets the same throwable, trimmed or not, that Log gets below.
            EventRecorder.record(level.getTag(), tag, message, throwable);
        }

        if (BuildConstants.internalBuild || (SdkLogger.level.ordinal() <= level.ordinal())) {
            // Uses prefixes 10, 7, 9, 8 and 11, and Log's three-argument form adds the throwable's
            // stack trace to the output.
            switch (level) {
                case VERBOSE:
                    Log.v(tag, messages[10] + message, throwable);
                    break;
                case DEBUG:
                    Log.d(tag, messages[7] + message, throwable);
                    break;
                case INFO:
                    Log.i(tag, messages[9] + message, throwable);
                    break;
                case WARNING:
                    Log.w(tag, messages[8] + message, throwable);
                    break;
                case ERROR:
                    Log.e(tag, messages[11] + message, throwable);
                    break;
            }
        }
    }
}
