package com.apptimize;

/** Switches its toggle on when run (through EnableTask). */
class FeatureToggleCallback {
    final FeatureToggle owner;

    FeatureToggleCallback(FeatureToggle owner) {
        this.owner = owner;
    }
}
