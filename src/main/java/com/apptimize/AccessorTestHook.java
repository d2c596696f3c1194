package com.apptimize;

import java.lang.reflect.Method;

/** Stand-in: self-test hook of the native hooking; marks the hook as seen. */
class AccessorTestHook implements HookCallback {
    @Override
    public void handle(Method method, Object thisObject, Object[] args, Object fallback) {
        DebugMode.valid = true;
    }
}
