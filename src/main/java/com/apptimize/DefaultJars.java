package com.apptimize;

/** Stand-in: the encoded native hook jars are not part of this code; there is none for any device. */
class DefaultJars {
    static String primaryJar() { return ""; }
    static String primaryExtendedJar() { return ""; }
    static String secondaryJar() { return ""; }
    static String secondaryExtendedJar() { return ""; }
}
