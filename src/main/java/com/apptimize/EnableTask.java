/*
 * When run, turns the feature toggle on for the owner of the callback it was built with.
 */
package com.apptimize;

class EnableTask extends Task {
    final FeatureToggleCallback outer;

    EnableTask(FeatureToggleCallback callback) {
        this.outer = callback;
    }

    @Override
    public void run() {
        FeatureToggle.setEnabled(this.outer.owner, true);
    }
}
