/*
 * Four phases; declaration order sets ordinals 0 to 3.
 */
package com.apptimize;

enum LifecyclePhase {
    NONE, FOREGROUND, RESUMED, BACKGROUND
}
