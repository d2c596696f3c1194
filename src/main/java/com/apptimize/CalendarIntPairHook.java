package com.apptimize;

import java.lang.reflect.Method;

/** Stand-in: self-test hook of the native hooking on a calendar method; marks the hook as seen. */
class CalendarIntPairHook implements HookCallback {
    @Override
    public void handle(Method method, Object thisObject, Object[] args, Object fallback) {
        DebugMode.overrideFlag = true;
        DebugMode.ready = true;
    }
}
