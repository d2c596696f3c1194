/*
 * Each callback checks the gate twice: before forwarding, so events are dropped once the gate is
 * ready, and again after forwarding. The second check catches a gate that became ready during the
 * delegate's call and then shuts the SDK down.
 */
package com.apptimize;

import android.app.Activity;

/** Guards an {@link ActivityListener} like {@link GuardedListener}: events pass while the gate is not tripped. */
class ListenerEntry implements ActivityListener {
    private final Gate guard;
    private final ActivityListener delegate;

    ListenerEntry(Gate guard, ActivityListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onForeground() {
        if (guard == null || !guard.isReady()) {
            delegate.onForeground();
            notifyIfTripped();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (guard == null || !guard.isReady()) {
            delegate.onActivityResumed(activity);
            notifyIfTripped();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (guard == null || !guard.isReady()) {
            delegate.onActivityStarted(activity);
            notifyIfTripped();
        }
    }

    /**
     * Runs only after an event that got through, so the event that trips the gate still reaches
     * the delegate. Later events skip both the delegate and this check. A null guard never leads
     * to shutdown.
     */
    private void notifyIfTripped() {
        if (guard != null && guard.isReady()) {
            Apptimize.shutdown();
        }
    }
}
