/*
 * Collects one session's identifiers and settings into a HashMap under eight keys unmasked at
 * class load. The constructor stores the session and threading model, then puts each value once:
 * most come from the session, the threading model from its argument and the debug status from
 * DebugMode. Nothing here updates the map afterwards.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * Map of session parameters, including the threading model.
 */

/* package */class ThreadingModelMap extends HashMap<String, Object> {
    /**
     * The constructor picks keys by index out of order, so each position must keep its key.
     */
    private static final String[] KEYS = new String[] {
        decode("") /* 0 */,
        decode("") /* 1 */,
        decode("") /* 2 */,
        decode("") /* 3 */,
        decode("") /* 4 */,
        decode("") /* 5 */,
        decode("") /* 6 */,
        decode("") /* 7 */,
    };

    /* package */ThreadingModelMap(AppSession sess, String threadingModel) {
        // Both fields are assigned before the puts because the puts read them.
        session = sess;
        this.threadingModel = threadingModel;
        
        put(KEYS[6], session.getLayerUserID());
        put(KEYS[1], session.getLocalUserID());
        put(KEYS[3], session.getAppKey());
        put(KEYS[5], session.getDebugDataFormat());
        put(KEYS[2], this.threadingModel);
        put(KEYS[0], session.getId());
        put(KEYS[7], session.getEnvKey());
        put(KEYS[4], DebugMode.getStatus());
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private final String threadingModel;

    // Instance data
    private final AppSession session;
}
