package com.apptimize;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The library's facade: started once from the host app's Application with {@link #setup(Context, String)}. */
public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();

    /** Kill switch: while it is ready (tripped) guarded calls only log why they are skipped. */
    static volatile Gate runState;
    static volatile ExperimentController controller;
    static volatile ExperimentRuntime e_2;
    static volatile ExperimentRuntime environment;
    static volatile boolean initialized;
    static final Map<ApptimizeVar<?>, Object> dynamicVariables = new ConcurrentHashMap<>();
    /** Set once the first experiments have been processed. */
    static final AtomicBoolean C = new AtomicBoolean(false);
    static boolean x;
    static boolean breakLoops;

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        UNKNOWN
    }

    /** Starts the library; a second call does nothing. */
    public static synchronized void setup(Context context, String appKey) {
        if (initialized) {
            return;
        }
        TaskQueue.execute(new InitStepsTask(new InitSequence(context, appKey)));
    }

    /** Switches the library off for this process. */
    public static void disable() {
        new ClearTask().run();
    }

    /** The kill switch was tripped: stops the running parts and the method hooks. */
    static void a() {
        ExperimentRuntime runtime = environment;
        if (runtime != null && runtime.isRunning()) {
            runtime.stop();
        }
        DebugMode.disableHooks();
    }

    /** Called when {@link #disable()} has tripped the kill switch. */
    static void notifyStarted() {
        a();
    }

    /** The first experiments were processed: wakes up whoever waits for it. */
    static void b() {
        InitializationCallback.signal();
    }

    /** Gating is not supported on this device. */
    static void c(String reason) {
        SdkLogger.warningTagged(logTag, reason);
    }
}
