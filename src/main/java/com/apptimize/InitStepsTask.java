package com.apptimize;

/**
 * Runs the InitSequence setup steps in one fixed order, from beginSetup to finishSetup, then
 * increments a shared counter when Task.flag is set.
 */
class InitStepsTask extends Task {
    final InitSequence outer;

    InitStepsTask(InitSequence initSequence) {
        this.outer = initSequence;
    }

    @Override
    public void run() {
        // The counter is read before the steps run, so the value written back is this snapshot
        // plus one.
        int counter = InitSequence.counter;
        this.outer.beginSetup();
        this.outer.prepareState();
        this.outer.loadSettings();
        this.outer.registerComponents();
        this.outer.attachListeners();
        this.outer.startServices();
        this.outer.restoreData();
        this.outer.applyDefaults();
        this.outer.scheduleWork();
        this.outer.finishSetup();
        if (Task.flag) {
            counter++;
            InitSequence.counter = counter;
        }
    }
}
