package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String nullKeyMessage = decode("");

    // Strings are kept XOR-encoded and decoded once when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Unwraps single org.json structures and replaces them with standard Java types.
     *
     * <p>JSONObject -> Map
     *
     * <p>JSONArray -> List
     *
     * <p>JSONObject.NULL -> null
     *
     * <p>Integer -> long
     *
     * <p>Others are returned as-is
     */
    public static Object unwrapJson(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (JSONObject.NULL.equals(value)) {
            return null;
        }
        return value;
    }

    /**
     * Recursively converts a {@link JSONArray} into a List containing only native Java types.
     *
     * @param array array to be converted
     * @return converted list
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrapJson(array.get(i)));
        }
        return list;
    }

    /**
     * Recursively converts a {@link JSONObject} into a Map containing only native Java types.
     *
     * @param object object to be converted
     * @return converted map
     */
    public static Map<Object, Object> toMap(JSONObject object) throws JSONException {
        Map<Object, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key != null)
                if (object.get(key) != null) {
                    map.put(key, unwrapJson(object.get(key)));
                }
        }
        return map;
    }

    /**
     * @param object JSON object to copy into a map
     * @return map of the object's keys to their values as-is
     */
    public static Map<String, Object> toStringMap(JSONObject object) throws JSONException {
        return toTypedMap(object, Object.class);
    }

    /**
     * @param object    JSON object to copy into a map
     * @param valueType desired type of value
     * @return map containing only object type specified
     */
    public static <T> Map<String, T> toTypedMap(JSONObject object, Class<T> valueType) throws JSONException {
        Map<String, T> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (valueType.isInstance(value)) {
                map.put(key, valueType.cast(value));
            }
        }
        return map;
    }

    /**
     * Returns a typed map of the given field of the JSON object, or an empty map if the field is absent.
     */
    public static <T> Map<String, T> getTypedMap(String field, JSONObject object, Class<T> valueType) throws JSONException {
        if (object.has(field)) {
            return toTypedMap(object.getJSONObject(field), valueType);
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Converts a map to a JSON object. The values in the map are stored in the JSON object as
     * JSON types.
     */
    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            json.put(key, toJsonValue(entry.getValue()));
        }
        return json;
    }

    /**
     * Converts a set of values to a JSON array. The values are stored in the
     * array as JSON types.
     */
    public static JSONArray toJsonArray(Collection<Object> src) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : src) {
            array.put(toJsonValue(value));
        }
        return array;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Collection) {
            return toJsonArray((Collection<Object>) value);
        } else if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        return value;
    }

    public static boolean jsonEquals(Object a, Object b) throws JSONException {
        return ObjectUtils.deepEquals(unwrapJson(a), unwrapJson(b));
    }
}
