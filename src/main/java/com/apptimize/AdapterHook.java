package com.apptimize;

import java.lang.reflect.Method;

/** Hook on an AdapterView item click: the clicked item view's node handles it. */
class AdapterHook implements HookCallback {
    final ViewEventHooker outer;

    AdapterHook(ViewEventHooker outer, Object unused) {
        this.outer = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args, Object fallback) {
        if (args[0] != null) {
            new ViewHook(outer, null).handle(method, args[0], args, fallback);
        }
    }
}
