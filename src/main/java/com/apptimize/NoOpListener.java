package com.apptimize;

/**
 * Task3 whose run and execute both return immediately, doing nothing.
 */
public class NoOpListener extends Task3 {

    @Override
    public void run() {
        return;
    }

    @Override
    public void execute() {
        return;
    }
}
