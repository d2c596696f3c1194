package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The snapshot of a stored record whose config is not processed by the visitors: the record alone, with no
 * variables, ids, flags or items.
 */
class SnapshotLoader {
    static AppliedConfig fromData(JSONObject data, ExperimentRuntime context) {
        Record record = null;
        try {
            record = data == null ? null : Record.fromJson(data, context);
        } catch (JSONException e) {
            context.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
        } catch (ConfigException e) {
            context.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
        }
        return new AppliedConfig(record, new HashMap<String, Variable>(), new HashMap<String, Variable>(),
                new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<ItemConverter>());
    }
}
