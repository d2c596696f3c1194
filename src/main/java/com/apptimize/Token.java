package com.apptimize;

/** A handle given out by Environment that carries one value. */
class Token {
    final Environment owner;
    Object source;
    String value;

    Token(Environment owner, Object source) {
        this.owner = owner;
        this.source = source;
    }

    void init(Object source, String value) {
        this.source = source;
        this.value = value;
    }
}
