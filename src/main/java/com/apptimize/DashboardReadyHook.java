package com.apptimize;

/** Hook run when the dashboard says it is ready; nothing is attached in a normal run. */
class DashboardReadyHook {
    static void onReady() {
    }
}
