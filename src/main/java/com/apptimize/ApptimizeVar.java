package com.apptimize;

/** A dynamic variable: a value of the app that experiments can change, named by key and optional qualifier. */
public class ApptimizeVar<T> {
    final String key;
    final String type;
    final T defaultValue;
    final Object qualifier;

    ApptimizeVar(String key, String type, T defaultValue, Object qualifier) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.qualifier = qualifier;
    }

    /** The app's variable of this key, registered once: its type is the default value's class. */
    public static <T> ApptimizeVar<T> create(String key, T defaultValue) {
        return ApptimizeVarRegistry.findOrAdd(new ApptimizeVar<>(key, defaultValue.getClass().getSimpleName(), defaultValue, null));
    }

    /** The value set for the variable, else its default. */
    @SuppressWarnings("unchecked")
    public T value() {
        return (T) ApptimizeVarInternals.getValue(this);
    }
}
