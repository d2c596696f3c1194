package com.apptimize;

/** Build switches; all off in a release build. */
class BuildConstants {
    static boolean internalBuild;
    static int bypassFlag;
}
