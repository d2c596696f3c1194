package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter of a tree walk: each node of type {@code I} the walk enters is converted, and the result stays current
 * until the walk leaves that node. {@link #convert} sees the result of the enclosing node through {@link #getResult}.
 */
abstract class TypeConverter<I, O> {
    private final Class<I> inputType;
    private final O defaultValue;
    private final List<O> results = new ArrayList<O>();

    TypeConverter(Class<I> inputType, O defaultValue) {
        this.inputType = inputType;
        this.defaultValue = defaultValue;
    }

    protected abstract O convert(I in);

    /** Result for the innermost entered node of type I, or the default outside any. */
    O getResult() {
        return results.isEmpty() ? defaultValue : results.get(results.size() - 1);
    }

    /** Enters {@code node}; returns whether it was of type I (then {@link #leave} must follow). */
    boolean enter(Object node) {
        if (!inputType.isInstance(node)) {
            return false;
        }
        O result = convert(inputType.cast(node));
        results.add(result);
        return true;
    }

    void leave() {
        results.remove(results.size() - 1);
    }
}
