package com.apptimize;

/** Debug switches of the view layer; off. */
class BuildFlags {
    static boolean debugViews;
    static boolean trackLog;
}
