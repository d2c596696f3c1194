package com.apptimize;

/** A condition on a named view property: the property, the value and the condition's value type. */
class ViewPropertyPredicate implements Predicate {
    private final String property;
    private final Object value;
    private final ValueType valueType;

    ViewPropertyPredicate(String property, Object value, ValueType valueType) {
        this.property = property;
        this.value = value;
        this.valueType = valueType;
    }

    String getProperty() {
        return property;
    }

    Object getValue() {
        return value;
    }

    ValueType getValueType() {
        return valueType;
    }
}
