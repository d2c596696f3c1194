package com.apptimize;

import java.lang.reflect.Method;

/** Told of each call of a hooked method. */
interface HookCallback {
    void handle(Method method, Object thisObject, Object[] args, Object fallback);
}
