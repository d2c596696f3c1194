package com.apptimize;

/** qh's nz; the second constructor argument is the compiler's synthetic-accessor marker, always null. */
class t7 implements nz {
    final qh outer;

    t7(qh outer, Object unused) {
        this.outer = outer;
    }
}
