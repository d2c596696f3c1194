/*
 * Keeps one shared ApptimizeVar per key and qualifier, in a static map from each key to the vars
 * registered under it. findOrAdd returns an already-registered var with the same key and
 * qualifier, or registers and returns the one it was given; getVariables hands out that same map.
 * Both methods lock on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApptimizeVarRegistry {

    private static final String TAG = ApptimizeVarRegistry.class.getSimpleName();
    private static final String messagePrefix = decode("");
    private static final Map<String, List<ApptimizeVar<?>>> varsByKey = new HashMap<String, List<ApptimizeVar<?>>>();

    public static synchronized <T> ApptimizeVar<T> findOrAdd(ApptimizeVar<T> apptimizeVar) {
        final String key = ApptimizeVarInternals.getKey(apptimizeVar);
        // A repeated key is only logged; the qualifier scan below still decides between reuse and
        // addition.
        if (varsByKey.containsKey(key))
            SdkLogger.debugTagged(TAG, messagePrefix + LogFormat.quote(key));
        else
            varsByKey.put(key, new ArrayList<ApptimizeVar<?>>());
        for (ApptimizeVar existing : varsByKey.get(key)) {
            // A null qualifier matches only a null one, and others match by equals: with vars
            // qualified "a" and null registered under one key, a new var qualified "a" gets the
            // "a" var back.
            if (ApptimizeVarInternals.getQualifier(apptimizeVar) == null) {
                if (ApptimizeVarInternals.getQualifier(existing) == null)
                    return existing;
            } else if (ApptimizeVarInternals.getQualifier(apptimizeVar).equals(ApptimizeVarInternals.getQualifier(existing)))
                return existing;
        }
        varsByKey.get(key).add(apptimizeVar);
        return apptimizeVar;
    }

    public static synchronized Map<String, List<ApptimizeVar<?>>> getVariables() {
        // Returns the live map rather than a copy, so later registrations show through it.
        return varsByKey;
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
