package com.apptimize;

public class StringConverter implements Converter<String, CharSequence> {
    @Override
    public String decode(final CharSequence charSequence) {
        String string;
        if (charSequence == null) {
            string = "";
        }
        else {
            string = charSequence.toString();
        }
        return string;
    }

    @Override
    public CharSequence encode(final String s) {
        return s;
    }

    @Override
    public Class<String> getValueType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getEncodedType() {
        return CharSequence.class;
    }
}
