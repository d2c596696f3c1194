/*
 * Base of parsed configuration nodes. parse reads an integer type field from a JSON object, sends
 * type 4 to Event2 and type 3 to ExperimentConfig, and rejects any other type with a
 * ConfigException. Subclasses supply JSON output, conditions, weight and keys, and getSequence
 * reuses the weight. Any failure inside parse, checked or not, reaches the caller unchanged
 * through sneakyThrow.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigNode
{
    /**
     * Two entries filled once by the static block below: index 0 is the key of the type field and
     * index 1 is the message for an unknown type.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // result is the table under construction, target and index mark where the next string is
        // stored, and next is the state the following pass switches on, starting at -1.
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
            // A one-character input goes straight to decoding; any other length reaches the end
            // check first, which stores a zero-length input at once and sends a longer one to
            // decoding.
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
                        // The key cycles with the position modulo 5, so positions 1 and 6 use the
                        // same constant.
                        switch (pos % 5) {
                            case 0:
                                key = 6;
                                break;
                            case 1:
                                key = 108;
                                break;
                            case 2:
                                key = 46;
                                break;
                            case 3:
                                key = 95;
                                break;
                            default:
                                key = 61;
                                break;
                        }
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
                // Reached once every character has been decoded; the interned result goes into
                // target[index].
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    // State -1 fills index 0 and queues state 0; state 0 fills index 1 and
                    // publishes the table.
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

    public static ConfigNode parse(final JSONObject obj, final ExperimentRuntime context)
    {
        try {
            final int type = obj.getInt(strings[0]);
            if (type == 4) {
                return Event2.fromJson(obj, context);
            } else if (type == 3) {
                return ExperimentConfig.fromJson(obj, context);
            } else {
                throw new ConfigException(strings[1]);
            }
        } catch (Throwable thrown) {
            // A missing or non-integer type field makes getInt throw JSONException, which
            // propagates from here unchanged even though parse declares no exceptions.
            throw sneakyThrow(thrown);
        }
    }

    protected abstract JSONObject toJson() throws JSONException;

    /**
     * The sequence number of the node; a higher one is newer.
     */
    public int getSequence() {
        return getWeight();
    }

    public abstract List<Condition> getConditions();

    public abstract int getWeight();

    public abstract List<String> getKeys();

    // Rethrows the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so even a checked exception passes through; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
