package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/** A GET of url whose body parse turns into the result. */
abstract class JsonRequest<T> {
    final Fetcher client;
    protected String url;
    protected String name;

    JsonRequest(Fetcher client, ResponseListener listener) {
        this.client = client;
    }

    public abstract T parse(InputStream stream);

    T fetch() throws IOException {
        return client.fetch(this);
    }
}
