/*
 * Registers one boolean property binding for ScrollView with a registry. The binding name and the
 * method name come from a two-entry string table that is decoded once when the class loads.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewRegistrar {
    /**
     * Index 0 is the binding name and index 1 is the ScrollView method name used by register.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Each outer pass decodes encoded into buffer and stores it at target[index], then either
        // prepares the next pass or publishes result.
        String[] result = new String[2];
        String[] target = result;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer: while (true) {
            int state = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int done;
            if (length == 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The XOR key depends on the position modulo 5, so positions 0, 5 and 10
                        // all use the first constant.
                        switch (pos % 5) {
                            case 0:
                                key = 19;
                                break;
                            case 1:
                                key = 40;
                                break;
                            case 2:
                                key = 107;
                                break;
                            case 3:
                                key = 46;
                                break;
                            default:
                                key = 124;
                                break;
                        }
                        // Decodes one character in place; control returns to the end check, which
                        // sends it back here until pos reaches the length.
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    done = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    // The first pass, with state -1, fills index 0 and sets state 0; the second
                    // pass fills index 1 and assigns strings.
                    switch (state) {
                        case 0:
                            target[index] = value;
                            strings = result;
                            break outer;
                        default:
                            target[index] = value;
                            target = result;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }

    /**
     * Adds a standard-kind binding whose value type is Boolean and whose signature is a method on
     * ScrollView named by strings[1] that takes a primitive boolean.
     */
    public static void register(final Registry manager) {
        manager.add(Binding.create(
                    strings[0],
                    BindingKind.standard,
                    PropertyValueType.of(Boolean.class),
                    MethodSignature.of(ScrollView.class,
                        Boolean.TYPE, strings[1])));
    }
}
