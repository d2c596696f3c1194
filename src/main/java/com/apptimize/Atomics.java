package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class Atomics {
    private Atomics() {
    }

    /**
     * Returns a copy of the map with String keys and values of the given type.
     *
     * @throws ClassCastException if a key is not a String or a value is not of the given type.
     */
    static <T> Map<String, T> castMap(Map<?, ?> map, Class<T> type) {
        final Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the reference to the new value and returns the old one.
     */
    static <T> T exchange(AtomicReference<T> reference, T value) {
        return reference.getAndSet(value);
    }

    static long timestamp() {
        return System.currentTimeMillis();
    }
}
