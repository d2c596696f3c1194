package com.apptimize;

import java.util.zip.Adler32;

/** Running Adler-32 checksum over a sequence of ids. */
class HashAccumulator {
    private final Adler32 checksum = new Adler32();

    static HashAccumulator create() {
        return new HashAccumulator();
    }

    void add(long value) {
        Codec.updateChecksum(checksum, value);
    }

    long getResult() {
        return checksum.getValue();
    }
}
