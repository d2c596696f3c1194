/*
 * Converts a JSON envelope to a T by choosing a converter by name. convert reads the handler name,
 * takes the inner object stored under that name and extracts its payload. It checks the payload
 * against the matching handler's input type and then passes it to that handler. wrap builds an
 * envelope of outer and inner objects from a name and a value. The handler table is fixed at
 * construction.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDispatcher<T> implements Converter<JSONObject, T> {
    private Map<String, Converter<?, ? extends T>> handlers;

    /**
     * An empty map is rejected because getOutputType reads the first handler. The map is copied,
     * so later changes to the caller's map have no effect.
     */
    protected JsonDispatcher(Map<String, Converter<?, ? extends T>> handlers) {
        if (handlers.size() == 0) {
            throw new IllegalArgumentException(strings[4]);
        } else {
            this.handlers = Collections.unmodifiableMap(new HashMap<>(handlers));
        }
    }

    @SuppressWarnings("unchecked")
    private <S> T convert(Converter<S, ? extends T> converter, Object value) throws JSONException {
        Class inputType = converter.getInputType();

        try {
            // With this check, a payload of the wrong type fails as a JSONException naming the
            // expected class and the value, rather than reaching the handler.
            if (!inputType.isInstance(value)) {
                throw new JSONException(strings[5] + inputType + strings[6] + value);
            } else {
                return converter.convert((S) inputType.cast(value));
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    protected JSONObject wrap(String handlerName, Object value) throws JSONException {
        JSONObject outer = new JSONObject();
        outer.put(strings[3], handlerName);
        JSONObject inner = new JSONObject();
        inner.put(strings[2], value);
        outer.put(handlerName, inner);
        return outer;
    }

    @Override
    public T convert(JSONObject toConvert) throws JSONException {
        String handlerName = toConvert.getString(strings[0]);
        JSONObject inner = toConvert.getJSONObject(handlerName);
        Object convertee = inner.get(strings[1]);
        Converter<?, ? extends T> handler = handlers.get(handlerName);
        // An unknown name fails with the name itself as the message; missing keys already fail
        // earlier, in getString, getJSONObject or get.
        if (handler == null) {
            throw new JSONException(handlerName);
        }
        return convert(handler, convertee);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getOutputType() {
        // Takes the output type of whichever handler the HashMap yields first, so with handlers of
        // different output types the result depends on iteration order.
        return handlers.entrySet().iterator().next().getValue().getOutputType();
    }

    private static final String[] strings = new String[7];

    static {
        // String constants are stored XOR-encoded
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'B');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '!');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 'J');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 'u');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ '\"');
                    break;
            }
        }

        return new String(chars).intern();
    }
}
