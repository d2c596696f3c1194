package com.apptimize;

/** A view of a TagGroupManager (TagGroupManager.view()); no member of it is called in the library. */
class TagGroupView {
    final TagGroupManager outer;

    TagGroupView(TagGroupManager outer) {
        this.outer = outer;
    }
}
