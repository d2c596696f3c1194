package com.apptimize;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The variants forced for this device. */
class VariantStore {
    final Set<Long> selected = new CopyOnWriteArraySet<>();

    void select(Long variantId) {
        selected.add(variantId);
    }
}
