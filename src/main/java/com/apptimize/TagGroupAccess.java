package com.apptimize;

/** What TagManager hands out of itself (TagManager.getAccess()); no member of it is called in the library. */
interface TagGroupAccess {
}
