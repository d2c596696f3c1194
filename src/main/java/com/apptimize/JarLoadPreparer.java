package com.apptimize;

/** Stand-in: preparation before a native hook jar is loaded; nothing here. */
class JarLoadPreparer {
    static void prepare(final ExperimentRuntime sdkContext) {
    }
}
