/*
 * Holds a min/max pair of ints that is read from and written to a two-element JSON array in the
 * order [min, max]. The constructor is private, so fromJsonArray is the only way to build one. It
 * rejects arrays whose length is not 2 and pairs with min greater than max, so every instance has
 * min <= max.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONArray;

public class IntRange {
    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 81;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            strings[index] = new String(chars).intern();
        }
    }

    private final int min;
    private final int max;

    private IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * SneakyThrows lets checked exceptions, such as JSONException from getInt on a non-numeric
     * element, propagate without a throws clause. For example, [2, 2] is accepted, while [3, 1]
     * throws with the message strings[0] + 3 + strings[1] + 1.
     */
    @SneakyThrows
    public static IntRange fromJsonArray(JSONArray json) {
        if (json.length() != 2) {
            throw new ConfigException(strings[2]);
        }
        int min = json.getInt(0);
        int max = json.getInt(1);
        if (min > max) {
            throw new ConfigException(strings[0] + min + strings[1] + max);
        }
        return new IntRange(min, max);
    }

    /**
     * Writes min then max, the same order fromJsonArray reads, so the output parses back to an
     * equal range.
     */
    public JSONArray toJsonArray() {
        JSONArray json = new JSONArray();
        json.put(min);
        json.put(max);
        return json;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }


}
