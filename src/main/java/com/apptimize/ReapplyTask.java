package com.apptimize;

/** Applies the current config record again for the controller's user and forced variants, on the worker. */
class ReapplyTask extends Task {
    private final ExperimentController controller;

    ReapplyTask(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.applyCurrentRecord();
    }
}
