package com.apptimize;

import java.util.Base64;

/** Base64 text for bytes and back. */
class Base64Encoder {
    static String encode(final byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(final String text) {
        return Base64.getDecoder().decode(text);
    }
}
