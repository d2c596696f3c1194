package com.apptimize;

/** A view of a qh (qh.f()); no member of it is called in the fragment. */
class jv {
    final qh outer;

    jv(qh outer) {
        this.outer = outer;
    }
}
