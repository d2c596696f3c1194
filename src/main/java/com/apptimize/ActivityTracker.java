/*
 * Tracks activity lifecycle signals to decide when the app comes to the foreground or goes to the
 * background, and passes these changes on to registered listeners. Hooks registered on the
 * LifecycleSource call the static notify entry points, which lead to onActivityStarted,
 * markResumed and scheduleBackground. An ActivityState machine, guarded by this object's monitor,
 * decides whether a transition happened, and listener callbacks then run outside the lock. Going
 * to the background is deferred through a DelayedTask wrapping RunTask, which is run at once or
 * after 600. A listener added later is first brought up to date with the remembered activity and
 * phase, then stored.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements Registrar, Observable {

    private static final String TAG = ActivityTracker.class.getSimpleName();

    /**
     * Activities are held as weak keys, so a started Activity that is never removed can still be
     * collected. Whether this set was empty before an add decides whether a start counts as the
     * first one.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final Gate config;

    /**
     * Last phase reported to listeners, which notifyListener replays to new listeners. It is
     * written outside the synchronized blocks.
     */
    private LifecyclePhase phase = LifecyclePhase.NONE;
    /**
     * Weak reference to the last activity passed to listeners. If get returns null, notifyListener
     * replays nothing.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * CopyOnWriteArrayList lets addListener run while the dispatch loops iterate; each loop sees a
     * snapshot taken when it started. Elements are iterated as ActivityListener, so ListenerEntry
     * is one.
     */
    private List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();
    private ActivityState state;
    /**
     * Runs RunTask for this tracker; scheduleBackground either executes it at once or schedules it
     * with 600.
     */
    private DelayedTask backgroundTimer;
    private final ExperimentRuntime idProvider;
    public static boolean bypassFlag;
    /**
     * Decoded message texts: indices 0 and 1 are the class and method names matched in
     * isCalledFromMarkedMethod, and indices 2 and 3 are warning texts.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * With a null application no hooks are registered, so state only changes through the static
     * entry points. backgroundTimer is built from the runtime's repository before any hook is
     * registered.
     */
    public ActivityTracker(LifecycleSource application, ExperimentRuntime idProvider, Gate config) {
        this.config = config;
        this.idProvider = idProvider;
        boolean repeatedAndroid = bypassFlag;
        backgroundTimer = idProvider.getRepository().newTask(new RunTask(this));
        state = ActivityState.INITIAL;
        if (application != null) {
            ActivityHooks hooks = new ActivityHooks(this, null);
            application.register(hooks);
        }
        if (repeatedAndroid) Task.bypassFlag = !Task.bypassFlag;
    }

    @Override
    public void addListener(ActivityListener activityListener) {
        // The listener first receives the current activity and phase once; from then on it gets
        // events through the list.
        notifyListener(activityListener);
        // Each listener is wrapped with the Gate config before it is stored.
        listeners.add(new ListenerEntry(config, activityListener));
    }

    private void notifyListener(ActivityListener activityListener) {
        boolean repeatedGradle = bypassFlag;
        Activity activity;
        activity = currentActivity.get();
        if (activity != null) {
            // phaseMap turns the phase ordinal into a case. When bypassFlag is false, case 1
            // replays only onActivityResumed, case 2 only onForeground, case 3 only
            // onActivityStarted, and any other phase replays nothing.
            switch (ActivityStateMap.phaseMap[phase.ordinal()]) {
                case 1:
                    activityListener.onActivityResumed(activity);
                    if (!repeatedGradle) return;
                    // fall through
                case 2:
                    activityListener.onForeground();
                    if (!repeatedGradle) return;
                    // fall through
                case 3:
                    break;
                default:
                    return;
            }
            activityListener.onActivityStarted(activity);
        }
    }

    /**
     * Only a BACKGROUND to STARTING transition counts; a second call while STARTING does nothing.
     * The phase change and the listener calls happen after the monitor is released.
     */
    final void onAppForeground() {
        boolean repeatedAA = bypassFlag;
        boolean wentForeground;
        synchronized (this) {
            if (state == ActivityState.BACKGROUND) {
                state = ActivityState.STARTING;
                wentForeground = !repeatedAA;
            } else {
                wentForeground = false;
            }
        }

        if (wentForeground) {
            phase = LifecyclePhase.FOREGROUND;
            for (ActivityListener listener : listeners) {
                listener.onForeground();
                if (repeatedAA) break;
            }
        }
    }

    /**
     * Repeated background signals are ignored with the strings[2] warning while the state is
     * BACKGROUND or STARTING. For example, two calls in a row: the first sets BACKGROUND and
     * schedules the timer, and the second only logs. removeCallbacks true runs the timer task
     * immediately instead of scheduling it.
     */
    private synchronized void scheduleBackground(boolean removeCallbacks) {
        if (state != ActivityState.BACKGROUND && state != ActivityState.STARTING) {
            state = ActivityState.BACKGROUND;
            if (removeCallbacks) {
                backgroundTimer.execute();
                if (!bypassFlag) return;
            }
            backgroundTimer.schedule(600L);
            return;
        }
        SdkLogger.warningTagged(TAG, strings[2]);
    }

    private void dispatchActivityResumed(Activity activity) {
        boolean repeatedAspectj = bypassFlag;
        boolean resumed = false;
        boolean started = false;
        synchronized (this) {
            // stateMap turns the state ordinal into a case. With bypassFlag false: case 1 logs
            // strings[3] and changes nothing; case 2 sets RESUMED silently; case 3 sets RESUMED
            // and notifies with started true; case 4 sets RESUMED and notifies with started false.
            switch (ActivityStateMap.stateMap[state.ordinal()]) {
                case 1:
                    SdkLogger.warningNoRecord(TAG, strings[3]);
                    if (!repeatedAspectj) break;
                    // fall through
                case 2:
                    state = ActivityState.RESUMED;
                    if (!repeatedAspectj) break;
                    // fall through
                case 3:
                    state = ActivityState.RESUMED;
                    resumed = true;
                    started = true;
                    if (!repeatedAspectj) break;
                    // fall through
                case 4:
                    state = ActivityState.RESUMED;
                    resumed = true;
                    break;
                default:
                    break;
            }
        }

        if (resumed) {
            // When started is true, each listener gets only onActivityResumed and the phase
            // becomes RESUMED. Otherwise listeners get onActivityStarted and the phase becomes
            // BACKGROUND.
            phase = started ? LifecyclePhase.RESUMED : LifecyclePhase.BACKGROUND;
            currentActivity = new WeakReference<>(activity);
            // listeners now get notified.
            for (ActivityListener activityListener : listeners) {
                if (started) {
                    activityListener.onActivityResumed(activity);
                    if (!repeatedAspectj) continue;
                }
                activityListener.onActivityStarted(activity);
                if (repeatedAspectj) break;
            }
        }
    }

    /**
     * Walks the whole current thread stack on every call. Returns true when any frame's class and
     * method both equal strings[0] and strings[1].
     */
    final boolean isCalledFromMarkedMethod() {
        boolean repeatedBinaryCompat = bypassFlag;
        for (final StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().equals(strings[0])
                    && element.getMethodName().equals(strings[1]))
                return true;
            if (repeatedBinaryCompat) break;
        }
        return false;
    }

    /**
     * Only a start arriving while the set is empty triggers dispatchActivityResumed; later starts
     * are only recorded. Because entries are weak, once every started activity has been collected,
     * the next start counts as first again.
     */
    private void onActivityStarted(Activity activity) {
        boolean wasInitial;
        synchronized (this) {
            wasInitial = startedActivities.isEmpty();
            startedActivities.add(activity);
        }

        if (wasInitial) {
            dispatchActivityResumed(activity);
        }
    }

    private synchronized void markResumed(Activity activity) {
        resumedActivities.add(activity);
    }

    synchronized final void markPaused(Activity activity) {
        resumedActivities.remove(activity);
    }

    // entry points for the lifecycle hooks
    static void notifyStarted(ActivityTracker tracker, Activity activity) {
        tracker.onActivityStarted(activity);
    }

    static void notifyResumed(ActivityTracker tracker, Activity activity) {
        tracker.markResumed(activity);
    }

    static void notifyBackground(ActivityTracker tracker, boolean removeCallbacks) {
        tracker.scheduleBackground(removeCallbacks);
    }
}
