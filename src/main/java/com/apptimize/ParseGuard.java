/*
 * Holds one process-wide static boolean flag, false until some code sets it.
 */
package com.apptimize;

final class ParseGuard {
    static boolean flipped;
}
