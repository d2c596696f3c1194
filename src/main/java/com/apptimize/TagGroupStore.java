package com.apptimize;

/** The store handed to a TagManager; no member of it is called in the library. */
interface TagGroupStore {
}
