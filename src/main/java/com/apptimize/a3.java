package com.apptimize;

/** Sends the variable values to the dashboard whenever its config changes. */
class a3 {
    final MessageChannel outer;

    a3(MessageChannel outer) {
        this.outer = outer;
    }

    void a() {
        outer.sendVariableValues();
    }
}
