/*
 * Contract for binding an activity or a view to a target object, and for unbinding, clearing and
 * releasing that target.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ActivityViewBinder {
    void bindActivity(Object remoteTarget, Activity activity);

    void unbind(Object remoteTarget);

    void clear(Object remoteTarget);

    void bindView(Object remoteTarget, View view);

    void release(Object remoteTarget);
}
