/*
 * Holds an experiment name and a variant name, both fixed when constructed and only read back
 * through the two getters.
 */
package com.apptimize;

/** An experiment's variant the user runs in. */
class AbVariant {
    private final String experimentName;
    private final String variantName;

    AbVariant(String experimentName, String variantName) {
        this.experimentName = experimentName;
        this.variantName = variantName;
    }

    String getExperimentName() {
        return experimentName;
    }

    String getVariantName() {
        return variantName;
    }
}
