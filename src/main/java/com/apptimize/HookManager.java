package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

/** Stand-in: the native ART method-hooking engine is not rebuilt; DebugMode declines it above Android 10. */
interface HookManager {
    boolean isAvailable();

    boolean initialize(Context context, boolean isAlreadyInitializedInAnother);

    boolean finishSetup();

    void release();

    void hook(Method method, int argCount, boolean isNative);

    void unhook(Method method);

    String getDetails();
}
