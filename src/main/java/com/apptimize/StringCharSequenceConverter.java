/*
 * Converts String to CharSequence by returning the same object, since every String is a
 * CharSequence; toSource goes back through toString.
 */
package com.apptimize;

/**
 * This class is used to translate between String and CharSequence.
 */
public class StringCharSequenceConverter implements Converter<String, CharSequence> {
    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getOutputType() {
        return CharSequence.class;
    }

    /**
     * Throws NullPointerException on null input, whereas convert passes null through.
     */
    public String toSource(CharSequence charSequence) {
        return charSequence.toString();
    }

    @Override
    public CharSequence convert(String s) {
        return s;
    }
}
