package com.apptimize;

/** What a targeting condition says about a view, as the view layer reads it. */
interface Predicate {
}
