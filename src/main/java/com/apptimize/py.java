package com.apptimize;

/** Obfuscation flow flag; stays false. */
class py {
    static boolean b;
}
