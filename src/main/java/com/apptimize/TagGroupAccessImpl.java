package com.apptimize;

/** TagManager's TagGroupAccess; the second constructor argument is the compiler's synthetic-accessor marker, always null. */
class TagGroupAccessImpl implements TagGroupAccess {
    final TagManager outer;

    TagGroupAccessImpl(TagManager outer, Object unused) {
        this.outer = outer;
    }
}
