package com.apptimize;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the runtime, the forced variants and the customer user id, and tells the app's listeners which
 * variants the user runs in.
 */
class ExperimentController implements Tracker {
    final ExperimentRuntime config;
    /** Values kept until the runtime is switched on (the customer user id). */
    final Map<String, String> storage = new ConcurrentHashMap<>();
    private final VariantStore variants = new VariantStore(this);
    final UserStateHandler userState = new UserStateHandler(this);
    EventSink sink;
    volatile Apptimize.OnExperimentRunListener runListener;
    volatile Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    volatile Apptimize.OnExperimentsProcessedListener processedListener;
    private final Set<Long> seen = new HashSet<>();
    /** Experiment name of each variant the user runs in, by variant id. */
    private final Map<Long, String> enrolled = new HashMap<>();

    /** Set by the start: what applying the current config record takes, and the session that names the user. */
    SdkClient client;
    RecordSync recordSync;
    UserState userStates;
    AppSession session;
    String deviceId;

    ExperimentController(ExperimentRuntime config) {
        this.config = config;
    }

    /** The customer user id changed: the session names it, and the config record is applied again. */
    void userChanged(String userId) {
        session.setLayerUserID(userId);
        apply();
    }

    /** Applies the current config record again on the worker (queued, so a failure stays on the worker). */
    void apply() {
        TaskQueue.submit(new ReapplyTask(this));
    }

    /**
     * Applies the current config record: the user is bucketed by the customer user id, else by this install's id,
     * and the forced variants are the ones asked for.
     */
    void applyCurrentRecord() {
        String userId = userState.userId;
        client.setSessionId(userId != null ? userId : deviceId);
        client.applyCurrentRecord(recordSync.getSnapshot(), new HashSet<>(variants.selected), false, userStates.state(),
                new NoOpTask(null));
    }

    /** Participation hash of the last applied config. */
    volatile long participation;

    @Override
    public void track(long hash) {
        participation = hash;
    }

    VariantStore variantStore() {
        return variants;
    }

    /** The user's variants now: new ones run (first time or again), ones gone are unenrolled. */
    synchronized void report(Collection<Long> ids, List variants) {
        Set<Long> gone = new HashSet<>(enrolled.keySet());
        gone.removeAll(ids);
        for (Object v : variants) {
            ConfigItem item = (ConfigItem) v;
            long id = item.variant.getId();
            String experiment = String.valueOf(item.record.getKey());
            if (item.isRemoved() || enrolled.put(id, experiment) != null || runListener == null) {
                continue;
            }
            AbVariant variant = new AbVariant(experiment, item.variant.getName());
            config.getPlatform().post(ThreadType.MAIN, new NotifyExperimentRunTask(sink, runListener, variant, seen.add(id)));
        }
        for (Long id : gone) {
            String experiment = enrolled.remove(id);
            if (enrollmentListener != null) {
                config.getPlatform().post(ThreadType.MAIN, new NotifyUnenrolledTask(sink, enrollmentListener,
                        new ApptimizeTestInfo(experiment), Apptimize.UnenrollmentReason.UNKNOWN));
            }
        }
        if (processedListener != null) {
            processedListener.onExperimentsProcessed();
        }
    }
}
