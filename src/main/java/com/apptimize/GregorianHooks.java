package com.apptimize;

/** Stand-in: the target method of DebugMode's native hook self-test; never hooked here. */
class GregorianHooks {
    static void selfTestTarget(final String value) {
    }
}
