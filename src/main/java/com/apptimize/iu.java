package com.apptimize;

/** The callback set on a qh (qh.a(iu)); no member of it is called in the fragment. */
interface iu {
}
