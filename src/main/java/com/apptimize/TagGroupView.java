package com.apptimize;

/** A view of a TagGroupManager (TagGroupManager.view()); no member of it is called in the fragment. */
class TagGroupView {
    final TagGroupManager outer;

    TagGroupView(TagGroupManager outer) {
        this.outer = outer;
    }
}
