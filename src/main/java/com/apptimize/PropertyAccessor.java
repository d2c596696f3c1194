package com.apptimize;

import java.lang.reflect.Method;

/**
 * A PropertyAccessor is a typesafe accessor for a property of type T on objects of type V.
 */
public interface PropertyAccessor<T, V> {
    T getValue(V object);

    void setValue(V object, T value);

    Class<V> getValueClass();

    Method getMethod() throws NoSuchMethodException;
}
