package com.apptimize;

/** The value type of a bindable property: the Java class its setter takes. */
class PropertyValueType {
    final Class<?> type;

    private PropertyValueType(Class<?> type) {
        this.type = type;
    }

    static PropertyValueType of(Class<?> type) {
        return new PropertyValueType(type);
    }
}
