/*
 * Four lifecycle states; ActivityStateMap maps their ordinals to case numbers.
 */
package com.apptimize;

enum ActivityState {
    INITIAL, BACKGROUND, STARTING, RESUMED
}
