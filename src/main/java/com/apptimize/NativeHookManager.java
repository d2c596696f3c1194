/*
 * Implements HookManager as a manager that is never available: its setup steps report false, hook,
 * unhook and release do nothing, and it gives no details.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

/** Stand-in: native hooking is not rebuilt; it is never available and hooks nothing. */
class NativeHookManager implements HookManager {
    /**
     * Both constructor arguments are ignored; nothing is kept.
     */
    NativeHookManager(final Class<?> nativeClass, final ExperimentRuntime sdkContext) {
    }

    boolean needsCustomJars() {
        return false;
    }

    @Override public boolean isAvailable() { return false; }
    @Override public boolean initialize(Context context, boolean isAlreadyInitializedInAnother) { return false; }
    @Override public boolean finishSetup() { return false; }
    @Override public void release() { }
    @Override public void hook(Method method, int argCount, boolean isNative) { }
    @Override public void unhook(Method method) { }
    @Override public String getDetails() { return null; }
}
