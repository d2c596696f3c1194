package com.apptimize;

import java.lang.reflect.Method;

/** Takes over a hooked method: its result is the call's result. */
interface HookHandler {
    Object handle(Method method, Object thisObject, Object fallback);
}
