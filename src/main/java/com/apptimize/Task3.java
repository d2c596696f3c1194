/*
 * Abstract task that exposes run, and execute, which may throw IOException.
 */
package com.apptimize;

import java.io.IOException;

public abstract class Task3 {
    static final String TAG = Task3.class.getSimpleName();

    public abstract void run();

    /**
     * Executes the task.
     */
    public abstract void execute() throws IOException;
}
