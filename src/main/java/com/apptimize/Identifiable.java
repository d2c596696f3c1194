package com.apptimize;

/** A config tree node with an id (an experiment, a variant or a variable). */
interface Identifiable {
    long getId();
}
