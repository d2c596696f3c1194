/*
 * Forwards lifecycle events to a delegate only while the gate is null or not yet ready. If the
 * gate becomes ready during a forwarded event, the SDK is shut down. Once the gate is ready, later
 * events are dropped. A null gate forwards every event and never triggers shutdown.
 */
package com.apptimize;

import android.app.Activity;

class GuardedListener implements LifecycleListener {
    private final Gate guard;
    private final LifecycleListener delegate;

    public GuardedListener(Gate cache, LifecycleListener delegate) {
        this.guard = cache;
        this.delegate = delegate;
    }

    @Override
    public void onSessionStart() {
        if (guard == null || !guard.isReady()) {
            delegate.onSessionStart();
            if (guard != null && guard.isReady()) {
                Apptimize.shutdown();
            }
        }
    }

    @Override
    public void onActivityStart(Activity activity) {
        if (guard == null || !guard.isReady()) {
            delegate.onActivityStart(activity);
            if (guard != null && guard.isReady()) {
                Apptimize.shutdown();
            }
        }
    }
}
