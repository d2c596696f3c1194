package com.apptimize;

public interface Action {
    /**
     * Perform the action.
     */
    void execute();
}
