package com.apptimize;

/**
 * An entry of a section group; its target carries the conditions.
 */
class SectionEntry {
    final Segment target;

    SectionEntry(Segment target) {
        this.target = target;
    }
}
