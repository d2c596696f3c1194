package com.apptimize;

/** TagGroupManager's TagGroupAccess; the second constructor argument is the compiler's synthetic-accessor marker, always null. */
class TagGroupAccessImpl implements TagGroupAccess {
    final TagGroupManager outer;

    TagGroupAccessImpl(TagGroupManager outer, Object unused) {
        this.outer = outer;
    }
}
