package com.apptimize;

/** Selects the section of the dashboard state whose keys are sent (hp.a(int)). */
class r8 {
    static int b() {
        return 0;
    }
}
