/*
 * The tables are sized and filled from the enums when the class loads, so the case numbers stay
 * right in whatever order the constants are declared.
 */
package com.apptimize;

/** Switch maps of {@link ActivityTracker}: enum ordinal to case number. */
class ActivityStateMap {
    static final int[] stateMap = new int[ActivityState.values().length];
    /**
     * Any phase not listed keeps case 0.
     */
    static final int[] phaseMap = new int[LifecyclePhase.values().length];

    static {
        stateMap[ActivityState.RESUMED.ordinal()] = 1;
        stateMap[ActivityState.BACKGROUND.ordinal()] = 2;
        stateMap[ActivityState.STARTING.ordinal()] = 3;
        stateMap[ActivityState.INITIAL.ordinal()] = 4;
        phaseMap[LifecyclePhase.RESUMED.ordinal()] = 1;
        phaseMap[LifecyclePhase.FOREGROUND.ordinal()] = 2;
        phaseMap[LifecyclePhase.BACKGROUND.ordinal()] = 3;
    }
}
