package com.apptimize;

/** What TagGroupManager hands out of itself (TagGroupManager.getAccess()); no member of it is called in the library. */
interface TagGroupAccess {
}
