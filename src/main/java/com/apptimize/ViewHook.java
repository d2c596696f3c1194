package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** Hook on a View event method: the view's node handles the event on the main thread. */
class ViewHook implements HookCallback {
    final ViewEventHooker outer;

    ViewHook(ViewEventHooker outer, Object unused) {
        this.outer = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args, Object fallback) {
        ViewNode node = outer.host.getNode((View) thisObject);
        if (node != null) {
            outer.delegate.post(new NodeHandleTask(this, node));
        }
    }
}
