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
}
