package com.apptimize;

/** The two switches the rollout (RolloutState.init) reads: with rolloutDecided() the bucket is not rolled, hooksWanted() picks the enabled side. */
interface RolloutOptions {
    boolean hooksWanted();

    boolean rolloutDecided();
}
