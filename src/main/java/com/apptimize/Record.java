/*
 * Holds one stored record and converts it to and from a JSONObject under fixed keys. toJson writes
 * every field but leaves the node out when it is null. fromJson rebuilds a record and requires the
 * node, the id list, the time and the flag, while the text fields may be missing. hashOf reads
 * only the timestamp, so two stored records with the same time have the same hash.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored record: the config node a user was given, with who, where and when.
 */
public class Record {
    private static final String DEVICE = "", USER = "", INFO = "", APP = "",
            SDK = "", NODE = "", IDS = "", TIME = "", FLAG = "";

    private final String deviceId;
    private final String user;
    private final String info;
    private final String appVersion;
    private final String sdkVersion;
    private final ConfigNode node;
    private final Set<Long> participating;
    /**
     * Public and mutable, unlike the other fields, so it can change after construction; toJson
     * writes whatever value it holds at that time.
     */
    public long timestamp;
    private final boolean flag;

    public Record(String deviceId, String user, String info, String appVersion, String sdkVersion,
                  ConfigNode node, Set<Long> participating, long timestamp, boolean flag) {
        this.deviceId = deviceId;
        this.user = user;
        this.info = info;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.node = node;
        // The set is copied and wrapped, so later changes to the caller's set do not show here,
        // and this set cannot be changed.
        this.participating = Collections.unmodifiableSet(new HashSet<Long>(participating));
        this.timestamp = timestamp;
        this.flag = flag;
    }

    /**
     * For the records made by the builders; they carry no config node.
     */
    protected Record() {
        // Takes its timestamp from Atomics.timestamp when created, with an empty participating set
        // and a false flag.
        this(null, null, null, null, null, null, Collections.<Long>emptySet(), Atomics.timestamp(), false);
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(DEVICE, deviceId);
        json.put(USER, user);
        json.put(INFO, info);
        json.put(APP, appVersion);
        json.put(SDK, sdkVersion);
        if (node != null) {
            json.put(NODE, node.toJson());
        }
        // new JSONArray(Collection) writes the ids in the set's iteration order, which a HashSet
        // does not fix.
        json.put(IDS, new JSONArray(participating));
        json.put(TIME, timestamp);
        json.put(FLAG, flag);
        return json;
    }

    public static Record fromJson(JSONObject json, ExperimentRuntime context) throws JSONException, ConfigException {
        // getJSONObject, getJSONArray, getLong and getBoolean throw JSONException when their key
        // is missing.
        final ConfigNode node = ConfigNode.parse(json.getJSONObject(NODE), context);
        final JSONArray ids = json.getJSONArray(IDS);
        final Set<Long> participating = new HashSet<Long>();
        for (int i = 0; i < ids.length(); i++) {
            participating.add(ids.getLong(i));
        }
        // JSONObject.put with a null value removes the key, and optString(key, null) then returns
        // null, so null text fields come back as null.
        return new Record(json.optString(DEVICE, null), json.optString(USER, null), json.optString(INFO, null),
                json.optString(APP, null), json.optString(SDK, null), node, participating, json.getLong(TIME),
                json.getBoolean(FLAG));
    }

    /**
     * Returns the hash a stored record is checked by: the timestamp, read under its hidden key.
     */
    public static long hashOf(JSONObject json) throws JSONException {
        return json.getLong(TIME);
    }

    public ConfigNode getNode() {
        return node;
    }

    public String getUser() {
        return user;
    }

    public String getInfo() {
        return info;
    }

    public String getIdentifier() {
        return deviceId;
    }
}
