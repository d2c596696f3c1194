package com.apptimize;

/**
 * The dashboard endpoint setting (a ws:// address). Its default address is nowhere in the fragment, so it is
 * empty, which leaves the dashboard channel unconnected; hosts and tests set it.
 */
class q1 {
    static volatile String endpoint = "";

    static String a() {
        return endpoint;
    }
}
