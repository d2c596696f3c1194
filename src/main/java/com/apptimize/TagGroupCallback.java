package com.apptimize;

/** The callback set on a TagGroupManager (TagGroupManager.setCallback); no member of it is called in the library. */
interface TagGroupCallback {
}
