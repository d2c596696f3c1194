/*
 * Turns image property values into URIs and records them in a UriCollector. A single string is
 * recorded only through accept, because convert alone does not touch the collector. A list or set
 * goes through the converter from converterFor, whose convert records each item.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.json.JSONException;

/** Takes the value of an image property (a URI string) into the collector. */
class UriPropertyConverter implements Converter<String, URI> {
    private final UriCollector collector;

    private UriPropertyConverter(UriCollector collector) {
        this.collector = collector;
    }

    static UriPropertyConverter create(UriCollector collector) {
        return new UriPropertyConverter(collector);
    }

    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<? extends URI> getOutputType() {
        return URI.class;
    }

    @Override
    public URI convert(String value) throws JSONException {
        try {
            return new URI(value);
        } catch (URISyntaxException e) {
            // A malformed URI string is raised as JSONException, so it fails the same way as bad
            // config JSON.
            throw new JSONException(e.toString());
        }
    }

    @Override
    public void accept(String value) throws JSONException {
        collector.add(convert(value));
    }

    /** For a value that is not a string: a list or set of URI strings is taken item by item; else none. */
    Converter<Collection, URI> converterFor(ValueType type) {
        // Only LIST and SET get a converter; any other type gives null.
        if (type != ValueType.LIST && type != ValueType.SET) return null;
        return new Converter<Collection, URI>() {
            @Override
            public Class<Collection> getInputType() {
                return Collection.class;
            }

            @Override
            public Class<? extends URI> getOutputType() {
                return URI.class;
            }

            @Override
            public URI convert(Collection values) throws JSONException {
                // Each item is turned into a string and recorded in order, and the last URI is
                // returned. ["a.png","b.png"] records both and returns b.png; an empty collection
                // returns null. A bad item throws after the earlier items are already recorded.
                URI last = null;
                for (Object value : values) {
                    last = UriPropertyConverter.this.convert(String.valueOf(value));
                    collector.add(last);
                }
                return last;
            }
        };
    }
}
