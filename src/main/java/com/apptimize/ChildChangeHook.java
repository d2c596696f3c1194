package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** Hook on a ViewGroup child add/remove method: the group's node rebuilds its children on the main thread. */
class ChildChangeHook implements HookCallback {
    final ViewGroupHooker outer;

    ChildChangeHook(ViewGroupHooker outer, Object unused) {
        this.outer = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args, Object fallback) {
        final ViewNode node = outer.viewFactory.getNode((View) thisObject);
        if (node != null) {
            outer.dispatcher.post(new ChildRefreshTask(node));
        }
    }
}
