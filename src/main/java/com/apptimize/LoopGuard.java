/*
 * Holds one static boolean flag, which starts false like any field.
 */
package com.apptimize;

final class LoopGuard {
    static boolean active;
}
