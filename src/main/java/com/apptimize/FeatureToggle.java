package com.apptimize;

/** An on/off switch of the runtime (its settings), off until switched on. */
class FeatureToggle {
    private volatile boolean enabled;

    boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(Object toggle, boolean enabled) {
        ((FeatureToggle) toggle).enabled = enabled;
    }
}
