/*
 * Packages one call of a hooked method as a Callable, so the call can be handed on and run later
 * with its result returned.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** One call of a hooked method, handed to DebugMode.dispatch under MainThreadPoster's guard. */
class HookInvocation implements Callable<Object> {
    final Method method;
    final Object thisObject;
    final Object[] args;
    final Object fallback;

    HookInvocation(final Method method, final Object thisObject, final Object[] args, final Object fallback) {
        this.method = method;
        this.thisObject = thisObject;
        this.args = args;
        this.fallback = fallback;
    }

    @Override
    public Object call() {
        // The dispatch argument order (receiver, method, fallback, args) differs from the
        // constructor's order.
        return DebugMode.dispatch(thisObject, method, fallback, args);
    }
}
