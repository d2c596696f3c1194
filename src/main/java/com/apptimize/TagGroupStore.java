package com.apptimize;

/** The store handed to a TagGroupManager; no member of it is called in the library. */
interface TagGroupStore {
}
