/*
 * A JsonRequest whose URL is built from a format string filled with a specifier, a random
 * non-negative number and receipt data. The response body is parsed into a JSONArray by the same
 * Fetcher. The random number means two requests with the same arguments usually get different
 * URLs.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONArray;

class RandomizedJsonRequest extends JsonRequest<JSONArray> {
    final Fetcher fetcher;
    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 50;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            strings[index] = new String(chars).intern();
        }
    }

    public RandomizedJsonRequest(Fetcher fetcher, String urlWithFormat, String specifier, String receiptData) {
        // The superclass gets a null second argument; the url and name fields it inherits are set
        // afterwards in this constructor.
        super(fetcher, null);
        this.fetcher = fetcher;
        boolean repeatedFrostWire = Fetcher.bypassFlag;
        // urlWithFormat needs three placeholders, in this order: specifier, number, receipt data.
        // The int is widened to long before abs, so Integer.MIN_VALUE gives 2147483648 rather than
        // a negative value.
        url = String.format(urlWithFormat, specifier, Math.abs((long) fetcher.random.nextInt()), receiptData);
        name = strings[0];
        SdkLogger.debug(Fetcher.TAG, strings[1] + url);
        if (repeatedFrostWire) Task.bypassFlag = !Task.bypassFlag;
    }

    /**
     * Parsing is delegated to fetcher.readJsonArray.
     */
    @Override
    public JSONArray parse(InputStream stream) {
        return fetcher.readJsonArray(stream);
    }
}
