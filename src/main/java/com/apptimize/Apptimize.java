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
    static volatile ExperimentRuntime environment;
    static volatile boolean initialized;
    static final Map<ApptimizeVar<?>, Object> dynamicVariables = new ConcurrentHashMap<>();
    /** Set once the first experiments have been processed. */
    static final AtomicBoolean experimentsProcessed = new AtomicBoolean(false);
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

    /** Sets the customer user id: from now on experiments bucket this user by it. */
    public static void setCustomerUserId(String customerUserId) {
        ExperimentController c = controller;
        if (c != null && !skipped()) {
            TaskQueue.execute(new EnrollUserTask(c.userState, customerUserId));
        }
    }

    /** Clears the customer user id: experiments bucket this install again. */
    public static void clearCustomerUserId() {
        ExperimentController c = controller;
        if (c != null && !skipped()) {
            TaskQueue.execute(new ResetTask(c.userState));
        }
    }

    /** Forces the variant for this device. */
    public static void forceVariant(long variantId) {
        new SelectVariantTask(variantId).run();
    }

    /** Sets the value of a dynamic variable. */
    public static <T> void setDynamicVariable(ApptimizeVar<T> variable, T value) {
        new SetDynamicVariableTask(variable, value).run();
    }

    /** Told when the user runs in a variant. */
    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        ExperimentController c = controller;
        if (c != null && !skipped()) {
            c.runListener = listener;
        }
    }

    /** Told when the user leaves a test. */
    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        ExperimentController c = controller;
        if (c != null && !skipped()) {
            c.enrollmentListener = listener;
        }
    }

    /** While the kill switch is tripped a call only logs that it is skipped. */
    private static boolean skipped() {
        return runState != null && runState.log(ApptimizeOptions.LogLevel.VERBOSE, logTag, "");
    }

    /** Switches the library off for this process. */
    public static void disable() {
        new ClearTask().run();
    }

    /** The kill switch was tripped: stops the running parts and the method hooks. */
    static void shutdown() {
        ExperimentRuntime runtime = environment;
        if (runtime != null && runtime.isRunning()) {
            runtime.stop();
        }
        DebugMode.disableHooks();
    }

    /** Called when {@link #disable()} has tripped the kill switch. */
    static void notifyStarted() {
        shutdown();
    }

    /** The first experiments were processed: wakes up whoever waits for it. */
    static void signalExperimentsProcessed() {
        InitializationCallback.signal();
    }

    /** Gating is not supported on this device. */
    static void warnGatingUnsupported(String reason) {
        SdkLogger.warningTagged(logTag, reason);
    }
}
