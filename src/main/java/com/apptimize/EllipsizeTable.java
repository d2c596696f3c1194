/*
 * Builds a JSON object that maps a small table of names to integers: one name to Integer.MAX_VALUE
 * and the others to the ordinals of TruncateAt START, MIDDLE, END and MARQUEE.
 */
package com.apptimize;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class EllipsizeTable extends JSONObject {

    private static final String[] STRINGS;

    static {
        // Decode the obfuscated string table
        String[] encoded = {"", "", "", "", "", ""};
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
        // the key pattern repeats every five characters; each result is interned.
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
    }

    EllipsizeTable() {
        try {
            put(STRINGS[0], Integer.MAX_VALUE);
            put(STRINGS[1], TextUtils.TruncateAt.START.ordinal());
            put(STRINGS[5], TextUtils.TruncateAt.MIDDLE.ordinal());
            put(STRINGS[4], TextUtils.TruncateAt.END.ordinal());
            put(STRINGS[2], TextUtils.TruncateAt.MARQUEE.ordinal());
        } catch (JSONException e) {
            SdkLogger.debug(EllipsizeLog.TAG, STRINGS[3], e);
        }
    }
}
