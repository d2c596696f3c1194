package com.apptimize;

/** A config tree node with an id (an experiment or a variant). */
interface Identifiable {
    long getId();
}
