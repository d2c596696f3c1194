package com.apptimize;

import java.util.Arrays;
import java.util.UUID;

/** The walk that picks variants: it buckets this app user into one variant per experiment. */
class RuleVisitor extends VariableWalker {
    private final String appId;
    private final String sessionId;

    RuleVisitor(String appId, String sessionId, CompositeVisitor visitor) {
        super(visitor);
        this.appId = appId;
        this.sessionId = sessionId;
    }

    /**
     * A stable bucket in [0, count) for experiment {@code id}, the same for the same app, user and experiment. The
     * digest of all three mixes them, so one user's buckets in two experiments are independent of each other.
     */
    int bucket(long id, int count) {
        long hash = UUID.nameUUIDFromBytes(Arrays.<Object>asList(appId, sessionId, id).toString().getBytes()).getMostSignificantBits();
        return (int) Math.floorMod(hash, (long) count);
    }
}
