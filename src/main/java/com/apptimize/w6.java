package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** Hook on a ViewGroup child add/remove method: the group's node rebuilds its children on the main thread. */
class w6 implements HookCallback {
    final qc outer;

    w6(qc outer, Object unused) {
        this.outer = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args, Object fallback) {
        final ViewNode node = outer.c.getNode((View) thisObject);
        if (node != null) {
            outer.a.post(new ChildRefreshTask(node));
        }
    }
}
