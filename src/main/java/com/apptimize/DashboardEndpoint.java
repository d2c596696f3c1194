package com.apptimize;

/**
 * The dashboard endpoint setting (a ws:// address). Its default address is nowhere in the library, so it is
 * empty, which leaves the dashboard channel unconnected; hosts and tests set it.
 */
class DashboardEndpoint {
    static volatile String endpoint = "";

    static String get() {
        return endpoint;
    }
}
