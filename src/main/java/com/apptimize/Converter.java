package com.apptimize;

import org.json.JSONException;

/**
 * Converts values of type S into values of type T.
 */
public interface Converter<S, T> {
    Class<S> getInputType();

    Class<? extends T> getOutputType();

    T convert(S value) throws JSONException;

    /**
     * Takes in a value; by default the value is converted and the result dropped.
     */
    default void accept(S value) throws JSONException {
        convert(value);
    }
}
