/*
 * Builds a descriptor for a drawable by giving the base class one string: a decoded prefix
 * followed by the drawable's toString form.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class DrawableDescriptor extends BaseDescriptor {
    private final static String prefix = decode("");

    // Strings are kept XOR-encoded and decoded once when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by character position, so characters 0 and 5
            // share key 33; XOR with the same key again gives back the input character.
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public DrawableDescriptor(Drawable drawable) {
        super(prefix + drawable);
    }
}
