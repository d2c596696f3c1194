package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The {@code ActivityLifecycleTracker} tracks the started activities of the application.
 * <p>
 * When the last tracked activity stops, the tracker schedules a background transition 600 ms later,
 * which is cancelled if another activity starts first. If the transition fires, the
 * {@code ActivityLifecycleTracker} notifies registered {@link LifecycleListener}s.
 * <p>
 * When an activity starts while the app is in the background, registered listeners are notified
 * that the app entered the foreground.
 *
 * @see AppLifecycleMonitor
 */
public class ActivityLifecycleTracker implements AppLifecycleMonitor {
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    private static final String[] STRINGS = new String[] {decode("") /* 0 */,
        decode("") /* 1 */,};

    private Set<Activity> activities;
    private final Gate dispatcher;
    private List<GuardedListener> listeners;
    private LifecycleState state;
    private DelayedTask scheduler;

    /**
     * Create an ActivityLifecycleTracker.
     *
     * @param application The tracker registers its activity callbacks with {@code application}, if not null.
     * @param session     Provides the scheduler for the delayed background transition.
     * @param dispatcher  Passed to every listener wrapper.
     */
    public ActivityLifecycleTracker(LifecycleSource application, ExperimentRuntime session, Gate dispatcher) {
        this.listeners = new CopyOnWriteArrayList<GuardedListener>();
        this.activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.scheduler = session.getRepository().newTask(new BackgroundTransitionTask(this));
        this.state = LifecycleState.BACKGROUND;
        this.dispatcher = dispatcher;
        if (application != null)
            application.register(new ActivityCallbacks(this, null));
    }

    /**
     * Add a lifecycle state change listener.
     *
     * @param listener The listener will be notified of state changes with the dispatcher supplied to
     *                 the tracker constructor.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(new GuardedListener(dispatcher, listener));
    }

    /**
     * Check whether the app has completed its transition to the background.
     *
     * @return True if the app is in the background, false if it is in the foreground
     * or a background transition is still pending.
     */
    @Override
    public synchronized boolean isInBackground() {
        return this.state == LifecycleState.BACKGROUND;
    }

    final void completeBackgroundTransition() {
        boolean notify = false;
        synchronized (this) {
            if (state == LifecycleState.PENDING_BACKGROUND) {
                state = LifecycleState.BACKGROUND;
                notify = true;
            }
        }
        if (notify)
            for (LifecycleListener listener : listeners)
                listener.onSessionStart();

    }

    private synchronized void scheduleBackground() {
        if (state == LifecycleState.PENDING_BACKGROUND || state == LifecycleState.BACKGROUND)
            SdkLogger.warningTagged(TAG, STRINGS[1]);
        else {
            state = LifecycleState.PENDING_BACKGROUND;
            scheduler.schedule(600L);
        }
    }

    private void notifyResumed(Activity activity) {
        boolean notify = false;
        synchronized (this) {
            switch (state) {
                case FOREGROUND:
                    SdkLogger.warningTagged(TAG, STRINGS[0]);
                    break;
                case PENDING_BACKGROUND:
                    state = LifecycleState.FOREGROUND;
                    break;
                case BACKGROUND:
                    state = LifecycleState.FOREGROUND;
                    notify = true;
                    break;
            }
        }
        if (notify)
            for (LifecycleListener listener : listeners)
                listener.onActivityStart(activity);

    }

    final void onActivityStarted(Activity activity) {
        boolean notifyForeground = false;
        synchronized (this) {
            notifyForeground = activities.isEmpty();
            activities.add(activity);
        }

        if (notifyForeground) {
            this.notifyResumed(activity);
        }
    }

    void onActivityStopped(Activity activity) {
        boolean notifyBackground = false;
        synchronized (this) {
            if (!activities.contains(activity)) {
                return;
            }

            activities.remove(activity);
            notifyBackground = activities.isEmpty();
        }

        if (notifyBackground) {
            this.scheduleBackground();
        }
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 52;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
