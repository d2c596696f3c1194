package com.apptimize;

/** What qh hands out of itself (qh.a()); no member of it is called in the fragment. */
interface nz {
}
