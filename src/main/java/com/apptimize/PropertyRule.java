package com.apptimize;

/** A property override of a view snapshot: the property's path and the value it must have. */
class PropertyRule {
    private final String path;
    private final Object expected;

    PropertyRule(String path, Object expected) {
        this.path = path;
        this.expected = expected;
    }

    String getPath() {
        return path;
    }

    Object getExpected() {
        return expected;
    }
}
