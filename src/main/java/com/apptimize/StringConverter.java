/*
 * Converts between String and CharSequence: convert hands the String back unchanged as a
 * CharSequence, and decode turns a CharSequence into a String.
 */
package com.apptimize;

public class StringConverter implements Converter<String, CharSequence> {
    public String decode(final CharSequence charSequence) {
        String string;
        // A null input becomes an empty string rather than null.
        if (charSequence == null) {
            string = "";
        }
        else {
            string = charSequence.toString();
        }
        return string;
    }

    @Override
    public CharSequence convert(final String s) {
        return s;
    }

    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getOutputType() {
        return CharSequence.class;
    }
}
