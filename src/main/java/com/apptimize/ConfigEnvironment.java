package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The flags targeting sees while a config is applied: the user's flags, with the boolean attributes of the config
 * set over them.
 */
class ConfigEnvironment {
    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    synchronized void update(Map<String, Object> attributes, StateSnapshot state) {
        Map<String, Boolean> merged = new HashMap<String, Boolean>(state.getFlags());
        if (attributes != null) {
            for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
                if (attribute.getValue() instanceof Boolean) {
                    merged.put(attribute.getKey(), (Boolean) attribute.getValue());
                }
            }
        }
        flags = merged;
    }

    synchronized Map<String, Boolean> getState() {
        return flags;
    }
}
