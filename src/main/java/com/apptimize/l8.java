package com.apptimize;

/** The store handed to a qh; no member of it is called in the fragment. */
interface l8 {
}
