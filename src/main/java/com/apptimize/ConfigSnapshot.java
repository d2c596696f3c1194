/*
 * Holds an immutable snapshot of configuration: a map of items keyed by long, an ordered list of
 * items, and a version number. fromJson parses a JSONObject in a fixed order: keyed entries, then
 * the item list, then the version, then optional descriptors. The descriptors are fed into
 * ItemFactory together with the still-mutable entries map. Only then is the snapshot built,
 * copying both collections into unmodifiable wrappers. toJson writes the three parts back out, and
 * every JSON field name comes from the lookupKeys table that the static initializer builds once.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSnapshot {
    /**
     * Twelve field names filled by the static initializer; each index is fixed by the order in
     * which the initializer assigns the slots.
     */
    private static final String[] lookupKeys;
    /**
     * Simple class name, used as the log tag when a list element fails to parse.
     */
    private static final String TAG;
    /**
     * Unmodifiable copy, keyed by each item's record key as checked in parseEntries.
     */
    private final Map<Long, ConfigItem> entries;
    private final List<ConfigItem> items;
    private final long version;

    /**
     * Empty snapshot with no entries or items and version 1.
     */
    ConfigSnapshot() {
        this.entries = Collections.unmodifiableMap(new HashMap<Long, ConfigItem>());
        this.items = Collections.unmodifiableList(new ArrayList<ConfigItem>());
        this.version = 1L;
    }

    /**
     * Both collections are copied before wrapping, so later changes the caller makes to the passed
     * map or list do not reach the snapshot.
     */
    ConfigSnapshot(final Map<Long, ConfigItem> entries, final List<ConfigItem> items, final long version) {
        this.entries = Collections.unmodifiableMap(new HashMap<Long, ConfigItem>(entries));
        this.items = Collections.unmodifiableList(new ArrayList<ConfigItem>(items));
        this.version = version;
        if (entries == null) {
            throw new NullPointerException();
        }
        if (items == null) {
            throw new NullPointerException();
        }
    }

    /**
     * readDescriptors must run before the constructor because it works on the entries map before
     * that map is copied. A JSONException from a required field or a mismatched key aborts the
     * whole parse.
     */
    public static ConfigSnapshot fromJson(final JSONObject jsonObject, final ExperimentRuntime sdkContext) throws JSONException {
        final Map<Long, ConfigItem> entries = parseEntries(jsonObject, sdkContext);
        final List<ConfigItem> items = parseItems(jsonObject, sdkContext);
        // The version is required; getLong throws a JSONException if it is absent or not numeric.
        final long version = jsonObject.getLong(ConfigSnapshot.lookupKeys[4]);
        readDescriptors(jsonObject, entries);
        return new ConfigSnapshot(entries, items, version);
    }

    private static Map<Long, ConfigItem> parseEntries(final JSONObject jsonObject, final ExperimentRuntime sdkContext) throws JSONException {
        final HashMap<Long, ConfigItem> entries = new HashMap<Long, ConfigItem>();
        // A missing entries object yields an empty map rather than an error.
        if (!jsonObject.has(ConfigSnapshot.lookupKeys[11])) {
            return entries;
        }
        final JSONObject entriesJson = jsonObject.getJSONObject(ConfigSnapshot.lookupKeys[9]);
        final Iterator<String> iterator = entriesJson.keys();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            final Long key;
            try {
                // Keys must be decimal longs, so "42" becomes 42L; a key such as "abc" is rethrown
                // as a JSONException that carries the bad key.
                key = Long.parseLong(s);
            }
            catch (NumberFormatException ex) {
                throw new JSONException(ConfigSnapshot.lookupKeys[10] + s);
            }
            final ConfigItem fromJson = ConfigItem.fromJson(entriesJson.getJSONObject(s), sdkContext);
            // Each entry's key has to match the key of the record it holds.
            if (!key.equals(fromJson.record.getKey())) {
                throw new JSONException(ConfigSnapshot.lookupKeys[8]);
            }
            // Keys such as "7" and "07" both parse to 7L, so the later one replaces the earlier,
            // and which one survives depends on key iteration order.
            entries.put(Long.parseLong(s), fromJson);
        }
        return entries;
    }

    /**
     * Each element of the required array yields at most one item, kept in array order. If
     * ConfigItem cannot parse an element, either by throwing or by returning null, the element is
     * retried through ParsedPayload and ItemFactory. If the retry yields null, the element is
     * dropped; a JSONException from the retry ends the parse.
     */
    private static List<ConfigItem> parseItems(final JSONObject jsonObject, final ExperimentRuntime sdkContext) throws JSONException {
        final ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
        final JSONArray jsonArray = jsonObject.getJSONArray(ConfigSnapshot.lookupKeys[2]);
        int n = 0;
        while (n < jsonArray.length()) {
            ConfigItem fromJson;
            try {
                fromJson = ConfigItem.fromJson(jsonArray.getJSONObject(n), sdkContext);
            }
            catch (JSONException ex) {
                fromJson = null;
                // The failure is only logged at debug level, so one bad element does not discard
                // the rest of the list.
                SdkLogger.debug(ConfigSnapshot.TAG, ConfigSnapshot.lookupKeys[3]);
            }
            if (fromJson == null) {
                fromJson = ItemFactory.create(ParsedPayload.fromJson(jsonArray.getJSONObject(n)));
            }
            if (fromJson != null) {
                items.add(fromJson);
            }
            ++n;
        }
        return items;
    }

    /**
     * Descriptors are optional. Each value is parsed as a ParsedPayload and passed with the
     * entries map to ItemFactory.create, whose return value is ignored here.
     */
    private static void readDescriptors(final JSONObject jsonObject, final Map<Long, ConfigItem> map) throws JSONException {
        final JSONObject optJSONObject = jsonObject.optJSONObject(ConfigSnapshot.lookupKeys[1]);
        if (optJSONObject == null) {
            return;
        }
        final Iterator<String> iterator = optJSONObject.keys();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            final ParsedPayload fromJson = ParsedPayload.fromJson(optJSONObject.getJSONObject(s));
            // The key has to match the payload's own label.
            if (!s.equals(fromJson.label)) {
                throw new JSONException(ConfigSnapshot.lookupKeys[0]);
            }
            ItemFactory.create(fromJson, map);
        }
    }

    /**
     * Writes entries, items and version under their own keys, and builds each part fresh on every
     * call.
     */
    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put(ConfigSnapshot.lookupKeys[5], this.entriesToJson());
        object.put(ConfigSnapshot.lookupKeys[6], this.itemsToJson());
        object.put(ConfigSnapshot.lookupKeys[7], this.version);
        return object;
    }

    private synchronized JSONObject entriesToJson() throws JSONException {
        final JSONObject object = new JSONObject();
        for (final Map.Entry<Long, ConfigItem> entry : this.entries.entrySet()) {
            // Long keys are written back as decimal strings, the form that parseEntries parses.
            object.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        return object;
    }

    private synchronized JSONArray itemsToJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (final ConfigItem configItem : this.items) {
            array.put(configItem.toJson());
        }
        return array;
    }

    /**
     * Returns the unmodifiable view, so put or remove on it throws UnsupportedOperationException.
     */
    public Map<Long, ConfigItem> getEntries() {
        return this.entries;
    }

    /**
     * Unmodifiable view in the order parseItems added the items.
     */
    public List<ConfigItem> getItems() {
        return this.items;
    }

    public long getVersion() {
        return this.version;
    }

    // Builds the key table used for the JSON lookups above.
    static {
        // One slot per lookup key; the outer loop makes one pass per slot, twelve in all.
        final String[] decoded = new String[12];
        int index = 0;
        String encoded = "";
        // Step starts at -1 so the first pass takes the default case and fills slot 0. Step k then
        // fills slot k + 1, and step 10 fills slot 11 and leaves the loop.
        int step = -1;
        decode:
        while (true) {
            final int currentStep = step;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int position = 0;
            int phase;
            // Phase 0 transforms one character and phase 1 checks whether the string is finished;
            // a one-character string starts by transforming.
            if (length == 1) {
                phase = 0;
            }
            else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int slot = position;
                    while (true) {
                        final char value = chars[slot];
                        final int mask;
                        // Each character is XORed with one of five masks chosen by position modulo
                        // five, so positions 0 and 5 use the same mask.
                        switch (position % 5) {
                            case 0:
                                mask = 99;
                                break;
                            case 1:
                                mask = 56;
                                break;
                            case 2:
                                mask = 78;
                                break;
                            case 3:
                                mask = 23;
                                break;
                            default:
                                mask = 71;
                                break;
                        }
                        chars[slot] = (char) (value ^ mask);
                        position++;
                        if (length != 0) {
                            break;
                        }
                        slot = length;
                    }
                    phase = 1;
                    continue;
                }
                // Once every character has been processed, the result is interned and stored, and
                // the switch loads the next string and target slot.
                if (length <= position) {
                    final String intern = new String(chars).intern();
                    switch (currentStep) {
                        case 0: {
                            decoded[index] = intern;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        }
                        case 1: {
                            decoded[index] = intern;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        }
                        case 2: {
                            decoded[index] = intern;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        }
                        case 3: {
                            decoded[index] = intern;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        }
                        case 4: {
                            decoded[index] = intern;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        }
                        case 5: {
                            decoded[index] = intern;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        }
                        case 6: {
                            decoded[index] = intern;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        }
                        case 7: {
                            decoded[index] = intern;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        }
                        case 8: {
                            decoded[index] = intern;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        }
                        case 9: {
                            decoded[index] = intern;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        }
                        case 10: {
                            decoded[index] = intern;
                            break decode;
                        }
                        default: {
                            decoded[index] = intern;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                        }
                    }
                }
                phase = 0;
            }
        }
        lookupKeys = decoded;
        // Set after the table, during class initialization.
        TAG = ConfigSnapshot.class.getSimpleName();
    }
}
