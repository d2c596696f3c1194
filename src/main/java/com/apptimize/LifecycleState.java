/*
 * Three states; declaration order sets ordinals 0 to 2.
 */
package com.apptimize;

enum LifecycleState {
    BACKGROUND, PENDING_BACKGROUND, FOREGROUND
}
