/*
 * Parses a version-3 experiment object from JSON into a version, an id, a weight, a list of keys,
 * a list of rules and a list of triggers, checks them, and writes them back out with toJson.
 * fromJson is the entry point, and ConfigNode.parse uses it for type 3. Each loop reads
 * ConfigSection.flag on entry and stops after its first element when that value is nonzero.
 * getConditions collects conditions from grouped rule sections and from triggers into a new list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig extends ConfigNode
{
    /**
     * Must equal 3; the constructor rejects any other value.
     */
    private final int version;
    /**
     * Never null or empty once construction succeeds.
     */
    private final String id;
    /**
     * Read as an int and returned by getWeight, which ConfigNode.getSequence also returns.
     */
    private final int weight;
    /**
     * Created at declaration and filled by the constructor; holds at least one non-empty key after
     * success.
     */
    private final List<String> keys = new ArrayList<String>();
    /**
     * Filled by parseRules in array order, from one array or from two.
     */
    private final List<Rule> rules = new ArrayList<Rule>();
    /**
     * Assigned in the constructor, and empty rather than null when the input has no triggers.
     */
    private final List<Trigger> triggers;
    /**
     * Nineteen entries: the constructor uses indices 0 to 12 as JSON keys and error messages, and
     * toJson writes its fields under indices 13 to 18.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // result holds the table; target and index give the slot for the next decoded string,
        // encoded is the input of the current pass, and next is the state for the following pass.
        String[] result = new String[19];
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
            // A one-character input starts in the decoding branch; other lengths reach the end
            // check first, which stores a zero-length input directly.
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
                        // The key choice repeats every five characters: position 7 gives 7 % 5 =
                        // 2, the same key as position 2.
                        switch (pos % 5) {
                            case 0:
                                key = 34;
                                break;
                            case 1:
                                key = 106;
                                break;
                            case 2:
                                key = 106;
                                break;
                            case 3:
                                key = 24;
                                break;
                            default:
                                key = 89;
                                break;
                        }
                        // Replaces one character in place with its XOR against the key, then
                        // returns to the end check, which sends control back here until pos equals
                        // the length.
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
                // When pos reaches the length, the buffer is interned and stored in target[index].
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    // State s stores at index s + 1 and moves both index and next on by one, so
                    // state 5 fills index 6 and queues state 6. The first pass, state -1, fills
                    // index 0, and state 17 fills index 18 and publishes the table.
                    switch (state) {
                        case 0:
                            target[index] = value;
                            target = result;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = result;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = result;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = result;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = result;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = result;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = result;
                            index = 8;
                            encoded = "";
                            next = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = result;
                            index = 9;
                            encoded = "";
                            next = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = result;
                            index = 10;
                            encoded = "";
                            next = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = result;
                            index = 11;
                            encoded = "";
                            next = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = result;
                            index = 12;
                            encoded = "";
                            next = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = result;
                            index = 13;
                            encoded = "";
                            next = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            target = result;
                            index = 14;
                            encoded = "";
                            next = 13;
                            continue outer;
                        case 13:
                            target[index] = value;
                            target = result;
                            index = 15;
                            encoded = "";
                            next = 14;
                            continue outer;
                        case 14:
                            target[index] = value;
                            target = result;
                            index = 16;
                            encoded = "";
                            next = 15;
                            continue outer;
                        case 15:
                            target[index] = value;
                            target = result;
                            index = 17;
                            encoded = "";
                            next = 16;
                            continue outer;
                        case 16:
                            target[index] = value;
                            target = result;
                            index = 18;
                            encoded = "";
                            next = 17;
                            continue outer;
                        case 17:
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

    protected ExperimentConfig(final JSONObject obj, final ExperimentRuntime context)
    {
        // Snapshot of the shared flag. When it is nonzero, each loop below stops after its first
        // element, and at the end it is written back plus one when RuntimeFlags.enabled is set.
        int flag = ConfigSection.flag;
        try
        {
            // getInt throws JSONException if the key is missing or not numeric, and the catch
            // below rethrows it unchanged.
            version = obj.getInt(strings[3]);
            if (version != 3)
            {
                throw new ConfigException(strings[12]);
            }
            id = obj.getString(strings[4]);
            // A null or empty id is rejected with the message at index 10.
            if (null == id || "".equals(id))
            {
                throw new ConfigException(strings[10]);
            }
            weight = obj.getInt(strings[9]);

            JSONArray array = obj.getJSONArray(strings[11]);
            // The loop stops exactly at the array length, and any null or empty entry aborts the
            // whole construction.
            for (int i=0; array.length() != i; ++i)
            {
                final String key = array.getString(i);
                if (null == key || "".equals(key))
                {
                    throw new ConfigException(strings[0]);
                }
                keys.add(key);
                if (flag != 0)
                {
                    break;
                }
            }
            // An empty key array is rejected here: [] fails at this check, while ["a", ""] has
            // already failed inside the loop at its second element.
            if (keys.size() == 0)
            {
                throw new ConfigException(strings[8]);
            }

            // The array under index 6 is required, since parseRules calls getJSONArray on it; a
            // second array is appended to the same list only when the key at index 2 is present.
            parseRules(rules, obj, strings[6], context);
            if (obj.has(strings[2]))
            {
                parseRules(rules, obj, strings[1], context);
            }

            // Starts empty so toJson and getConditions can iterate it even when no triggers are
            // given; each entry is parsed in order by Trigger.fromJson.
            triggers = new ArrayList<Trigger>();
            if (obj.has(strings[7])) {
                array = obj.getJSONArray(strings[5]);
                for (int i=0; i<array.length(); ++i) {
                    triggers.add(Trigger.fromJson(array.getJSONObject(i)));
                    if (flag != 0) {
                        break;
                    }
                }
            }
            // Writes the snapshot plus one back to ConfigSection.flag; from zero that gives 1, so
            // later loops in this class that read the flag stop after one element.
            if (RuntimeFlags.enabled) {
                flag++;
                ConfigSection.flag = flag;
            }
        }
        catch (Throwable thrown)
        {
            // Any failure, including ConfigException and JSONException, leaves the constructor
            // unchanged through sneakyThrow, so fromJson and ConfigNode.parse pass it on
            // undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends one Rule per object in the array under key, in array order; a missing array or a
     * non-object element makes the org.json getters throw JSONException.
     */
    private static void parseRules(final List<Rule> list,
                                   final JSONObject obj,
                                   final String key,
                                   final ExperimentRuntime context) throws JSONException
    {
        // Same early stop as the constructor: a nonzero flag keeps only the first rule.
        final int flag = ConfigSection.flag;
        final JSONArray rules = obj.getJSONArray(key);
        for (int i=0; rules.length() != i; ++i)
        {
            list.add(Rule.fromJson(rules.getJSONObject(i), context));
            if (flag != 0)
            {
                break;
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        final int flag = ConfigSection.flag;
        // Builds a fresh object on each call; keys, rules and triggers are written as arrays in
        // list order, each rule and trigger through its own toJson.
        final JSONObject result = new JSONObject();
        result.put(strings[15], version);
        result.put(strings[16], id);
        result.put(strings[14], weight);
        final JSONArray keyArray = new JSONArray();
        for (final String key: keys)
        {
            keyArray.put(key);
            if (flag != 0)
            {
                break;
            }
        }
        result.put(strings[17], keyArray);
        JSONArray array = new JSONArray();
        for (final Rule rule: rules)
        {
            array.put(rule.toJson());
            if (flag != 0)
            {
                break;
            }
        }
        result.put(strings[18], array);
        array = new JSONArray();
        for (final Trigger trigger: triggers)
        {
            array.put(trigger.toJson());
            if (flag != 0)
            {
                break;
            }
        }
        result.put(strings[13], array);
        return result;
    }

    /**
     * All checking happens in the constructor, so this either returns a complete instance or
     * throws.
     */
    public static ExperimentConfig fromJson(final JSONObject obj, final ExperimentRuntime context)
    {
        return new ExperimentConfig(obj, context);
    }

    @Override
    public List<Condition> getConditions() {
        final int flag = ConfigSection.flag;
        // A new list on each call; duplicates are kept, and the order follows the rules first,
        // then the triggers.
        final List<Condition> result = new ArrayList<Condition>();
        for (final Rule rule: getRules())
        {
            for (final ConfigSection section: rule.getSections())
            {
                // Only SectionGroup sections contribute, and each entry is cast to SectionEntry
                // before its target's conditions are added. Example with the flag at zero: one
                // rule with a group of two entries holding 1 and 2 conditions, a main section that
                // is not a group, and one trigger with 1 condition gives 4 conditions.
                if (section instanceof SectionGroup) {
                    for (final Object entry: ((SectionGroup)section).getEntries()) {
                        result.addAll(((SectionEntry) entry).target.conditions);
                        if (flag != 0) {
                            break;
                        }
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            // The main section is checked separately from getSections, under the same group rule.
            final ConfigSection section = rule.getMainSection();
            if (section instanceof SectionGroup) {
                for (final Object entry: ((SectionGroup)section).getEntries()) {
                    result.addAll(((SectionEntry) entry).target.conditions);
                    if (flag != 0) {
                        break;
                    }
                }
            }
            if (flag != 0) {
                break;
            }
        }
        // Trigger conditions come last and are taken from each trigger's filter.
        for (final Trigger trigger: triggers) {
            result.addAll(trigger.filter.matchConditions);
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    @Override
    public int getWeight() { return weight; }

    @Override
    public List<String> getKeys()
    {
        // A read-only view that wraps keys without copying; any write through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(keys);
    }

    public List<Rule> getRules()
    {
        // The same kind of read-only view over rules; getConditions iterates it.
        return Collections.unmodifiableList(rules);
    }

    // Rethrows the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so a checked exception passes through; the RuntimeException
        // return type lets callers write throw sneakyThrow(...) to satisfy the compiler.
        throw (T) thrown;
    }
}
