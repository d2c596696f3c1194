package com.apptimize;

/**
 * Named attributes of the user that conditions can look up.
 */
public interface AttributeSource {
    boolean contains(String name);

    Object getValue(String name);
}
