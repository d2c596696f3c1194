/*
 * Holds one int, starting at zero, which is read and written only through the static accessors.
 */
package com.apptimize;

class IntHolder {
    private int value = 0;

    private IntHolder() {
    }

    IntHolder(IntHolderToken token) {
        this();
    }

    static int get(IntHolder holder) {
        return holder.value;
    }

    /**
     * Returns the value it stored, so a write can sit inside an expression.
     */
    static int set(IntHolder holder, int value) {
        holder.value = value;
        return value;
    }
}
