package com.apptimize;

/** Describes an object by a text. */
public class BaseDescriptor {
    final String description;

    public BaseDescriptor(String description) {
        this.description = description;
    }
}
