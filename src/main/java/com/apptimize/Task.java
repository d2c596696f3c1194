package com.apptimize;

/** A unit of work run on the SDK's worker, the main thread or an executor. */
abstract class Task implements Runnable {
    static boolean flag;
    static boolean enabled;
    static boolean bypassFlag;

    @Override
    public abstract void run();
}
