package com.apptimize;

/**
 * RolloutState states, with the code stored on disk and the share of installs that fall in.
 * Stand-in data: the real codes and fractions are not part of this code, these values are chosen.
 */
enum RolloutStage {
    a(0, 0.0), b(1, 0.5), c(2, 0.0), d(3, 0.1), e(4, 0.0), f(5, 0.0), g(6, 0.0), h(7, 0.0), i(8, 0.25);

    private final int value;
    private final double fraction;

    RolloutStage(final int value, final double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
