package com.apptimize;

/** Sets a dynamic variable's value, on the worker. */
final class SetDynamicVariableTask extends Task {
    final ApptimizeVar<?> dynVar;
    final Object value;

    SetDynamicVariableTask(ApptimizeVar<?> dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override
    public void run() {
        TaskQueue.execute(new PutDynamicVariableTask(this));
    }
}
