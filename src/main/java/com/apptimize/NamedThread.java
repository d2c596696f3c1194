package com.apptimize;

/** A thread that carries a name telling what it runs. */
class NamedThread extends Thread {
    NamedThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
