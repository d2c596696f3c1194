package com.apptimize;

/** Sends the variable values to the dashboard whenever its config changes. */
class VariableValuesListener {
    final MessageChannel outer;

    VariableValuesListener(MessageChannel outer) {
        this.outer = outer;
    }

    void onConfigChanged() {
        outer.sendVariableValues();
    }
}
