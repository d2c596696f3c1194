package com.apptimize;

/**
 * This class is used to translate between String and CharSequence.
 */
public class StringCharSequenceConverter implements Converter<String, CharSequence> {
    @Override
    public Class<String> getSourceClass() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetClass() {
        return CharSequence.class;
    }

    @Override
    public String toSource(CharSequence charSequence) {
        return charSequence.toString();
    }

    @Override
    public CharSequence toTarget(String s) {
        return s;
    }
}
