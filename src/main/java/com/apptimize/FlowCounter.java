/*
 * Holds one static int counter, zero until some code changes it.
 */
package com.apptimize;

final class FlowCounter {
    static int count;
}
