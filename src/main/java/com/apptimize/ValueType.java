package com.apptimize;

/**
 * The kind of value a condition compares against.
 */
enum ValueType {
    NONE, SCALAR, LIST, SET, MAP, GROUP, ATTRIBUTE
}
