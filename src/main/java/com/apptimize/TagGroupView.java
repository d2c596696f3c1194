package com.apptimize;

/** A view of a TagManager (TagManager.view()); no member of it is called in the library. */
class TagGroupView {
    final TagManager outer;

    TagGroupView(TagManager outer) {
        this.outer = outer;
    }
}
