package com.apptimize;

/** The callback set on a TagManager (TagManager.setCallback); no member of it is called in the library. */
interface TagGroupCallback {
}
