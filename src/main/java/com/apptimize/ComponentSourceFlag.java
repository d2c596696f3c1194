package com.apptimize;

/** Obfuscation flow flag; stays false. */
class ComponentSourceFlag {
    static boolean value;
}
