package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The {@link LifecycleSource} of the start: registers wrapped callbacks on the Application. If the
 * SDK was started from a running activity, that activity is replayed to the new callbacks on the
 * main thread, so the trackers see the app in the foreground.
 */
class WrapperInstaller implements LifecycleSource {
    static final String TAG = WrapperInstaller.class.getSimpleName();
    private final Application application;
    private final Activity current;

    WrapperInstaller(Context context) {
        this.application = (Application) context.getApplicationContext();
        this.current = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void register(Application.ActivityLifecycleCallbacks callbacks) {
        LifecycleCallbacksWrapper wrapper = new LifecycleCallbacksWrapper(callbacks);
        application.registerActivityLifecycleCallbacks(wrapper);
        if (current != null) {
            MainThreadPoster.post(TAG, new ActivityResumeTask(this, wrapper, current));
        }
    }
}
