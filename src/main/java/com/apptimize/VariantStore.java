package com.apptimize;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The variants forced for this device. */
class VariantStore {
    final Set<Long> selected = new CopyOnWriteArraySet<>();
    private final ExperimentController owner;

    VariantStore(ExperimentController owner) {
        this.owner = owner;
    }

    /** Forces the variant; the owner applies the config record again. */
    void select(Long variantId) {
        selected.add(variantId);
        owner.apply();
    }
}
