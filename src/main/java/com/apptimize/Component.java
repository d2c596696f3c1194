package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a view path (the view's class, a name and its index among its siblings), or a set of named
 * values compared key by key (a version, for the ANY_AT_LEAST conditions).
 */
class Component {
    private final Class<?> type;
    private final String name;
    private final Integer index;
    private final Map<?, ?> values;

    Component(Class<?> type, String name, Integer index) {
        this.type = type;
        this.name = name;
        this.index = index;
        this.values = null;
    }

    Component(Map<?, ?> values) {
        this.type = null;
        this.name = null;
        this.index = null;
        this.values = values;
    }

    /** Compares the values key by key in key order: numbers by value, the rest by their text; missing is least. */
    int compare(Component other, ComparisonOptions options) {
        TreeSet<String> keys = new TreeSet<>();
        for (Object key : values.keySet()) keys.add(String.valueOf(key));
        for (Object key : other.values.keySet()) keys.add(String.valueOf(key));
        for (String key : keys) {
            Object a = values.get(key);
            Object b = other.values.get(key);
            int result;
            if (a == null || b == null) {
                result = a == null ? (b == null ? 0 : -1) : 1;
            } else if (a instanceof Number && b instanceof Number) {
                result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            } else {
                result = a.toString().compareTo(b.toString());
            }
            if (result != 0) return result;
        }
        return 0;
    }

    Object toJson() {
        if (values != null) return new JSONObject(values);
        return new JSONArray().put(type.getName()).put(name).put(index);
    }

    static JSONArray toJson(List<Component> components) {
        JSONArray array = new JSONArray();
        for (Component component : components) {
            array.put(component.toJson());
        }
        return array;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Component)) return false;
        Component c = (Component) o;
        return type == c.type && Objects.equals(name, c.name) && Objects.equals(index, c.index)
                && Objects.equals(values, c.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, index, values);
    }
}
