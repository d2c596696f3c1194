package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/** Event data of a VALUE_MISMATCH. Its key names are hidden like the library's other strings, so they stay "". */
class BleatInvariant extends HashMap<String, Object> {
    private static final String KEY = "";

    BleatInvariant(ServiceBridge bridge, String hash, String name, Object[] defaultValue, long requested, long current) {
        put(KEY, bridge.getPid());
        put(KEY, hash);
        put(KEY, name);
        put(KEY, Arrays.toString(defaultValue));
        put(KEY, requested);
        put(KEY, current);
    }
}
