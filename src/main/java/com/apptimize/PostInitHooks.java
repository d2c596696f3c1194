package com.apptimize;

/** Stand-in: hooks installed after native hooking starts; nothing here. */
class PostInitHooks {
    static void run() {
    }
}
